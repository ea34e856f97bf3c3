/*
 * Provides the per-index item body for a lazy list of TgFail entries, built from an index lookup
 * into the held list. The callbacks, view model and context are passed unchanged to every card.
 */
package systems.ellavel.app.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import systems.ellavel.app.data.TgFail
import systems.ellavel.app.ui.TelegramListViewModel
import systems.ellavel.app.ui.components.EllavelCard

// Renders one failure entry of the Telegram failures sheet as a full-width card.
class TgFailItemContent(
    private val items: List<TgFail>,
    private val onOpenCard: (String) -> Unit,
    private val onOpenViber: (String) -> Unit,
    private val vm: TelegramListViewModel,
    private val ctx: Context
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val fail = items[index]
        // TgFailCardContent returns a function, which is called right away with the card block's
        // receiver.
        EllavelCard(Modifier.fillMaxWidth()) { TgFailCardContent(fail, onOpenCard, onOpenViber, vm, ctx)(this) }
    }
}
