/*
 * Draws the campaigns card as a lazy list item from the overview response's campaigns and
 * campaigns_total, passing the tap callback straight through.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import systems.ellavel.app.data.FunnelOverviewResponse

internal class MarketingScreenCampaignsItem(
    private val response: FunnelOverviewResponse,
    private val onOpenCampaign: (String) -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        CampaignsCard(response.campaigns, response.campaigns_total, onOpenCampaign)
    }
}
