package systems.ellavel.app.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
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
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        // Mark which inputs changed since the last composition so the group can be skipped.
        var dirty = changed
        // Bits 0 and 1 (mask 6) unset mean the caller did not say whether scope changed, so ask
        // the composer.
        if ((changed and 6) == 0) {
            dirty = (if (composer.changed(scope)) 4 else 2) or changed
        }
        // Same check for index in the next bit pair (mask 0x30): 32 marks changed, 16 unchanged.
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Skip only when both the scope and index bits report unchanged (0x93 masked to 146) and
        // the composer allows skipping.
        if ((dirty and 0x93) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321, dirty, -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)"
                )
            }
            val fail = items[index]
            // Replace group must be closed by endReplaceGroup before tracing ends, keeping the
            // group structure balanced.
            composer.startReplaceGroup(399098460)
            EllavelCard(
                Modifier.fillMaxWidth(),
                rememberComposableLambda(
                    -1194446789, true,
                    TgFailCardContent(fail, onOpenCard, onOpenViber, vm, ctx),
                    composer, 54
                ),
                composer, 54, 0
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
