/*
 * Draws the link at the item's index as a LinkCard. The index comes from
 * items(response.links.size), so it stays in range.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import systems.ellavel.app.data.FunnelLinksResponse

internal class MarketingScreenLinkItem(
    private val response: FunnelLinksResponse,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        LinkCard(response.links[index])
    }
}
