/*
 * Draws the open campaign's head card as a lazy list item, passing response.total as the
 * participant count. The scope argument goes unused.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import systems.ellavel.app.data.FunnelCampaignHead
import systems.ellavel.app.data.FunnelStepsResponse

internal class MarketingScreenCampaignHeadItem(
    private val head: FunnelCampaignHead,
    private val response: FunnelStepsResponse,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        CampaignHeadCard(head, response.total)
    }
}
