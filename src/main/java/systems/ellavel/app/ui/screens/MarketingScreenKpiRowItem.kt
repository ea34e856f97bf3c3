/*
 * Draws one KPI row as an indexed lazy list item. index * 2 as offset matches the chunked(2) in
 * OverviewContent.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import systems.ellavel.app.data.FunnelKpiItem

internal class MarketingScreenKpiRowItem(
    private val kpiRows: List<List<FunnelKpiItem>>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        KpiRow(kpiRows[index], index * 2)
    }
}
