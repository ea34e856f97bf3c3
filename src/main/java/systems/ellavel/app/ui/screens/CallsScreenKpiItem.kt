/*
 * Lazy-list item that draws the KPI block for the calls in byPeriod and ignores the item scope.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import systems.ellavel.app.data.CallRecord

internal class CallsScreenKpiItem(
    private val byPeriod: List<CallRecord>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        CallsKpi(byPeriod)
    }
}
