/*
 * Draws the last-events card as a lazy list item from the overview response's events. The scope
 * argument goes unused.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import systems.ellavel.app.data.FunnelOverviewResponse

internal class MarketingScreenLastEventsItem(
    private val response: FunnelOverviewResponse,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        LastEventsCard(response.events)
    }
}
