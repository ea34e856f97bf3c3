/*
 * Builds the row for the thread at a given index. It picks the icon, color and label from the
 * archived flag and passes remembered archive and open actions to SwipeActionRow, with the card as
 * content.
 */
package systems.ellavel.app.ui.screens

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.Unarchive
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import systems.ellavel.app.data.ViberThread
import systems.ellavel.app.ui.ViberListViewModel
import systems.ellavel.app.ui.theme.EllavelBlue
import systems.ellavel.app.ui.theme.EllavelGreen

/** One inbox row: the thread card, a swipe reveals archive (or restore), a tap opens the thread. */
class ViberScreenThreadRow(
    private val items: List<ViberThread>,
    private val vm: ViberListViewModel,
    private val ctx: Context,
    private val onOpen: (String) -> Unit,
    private val selectedPhone: String?,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val t = items[index]
        // Archived threads get the unarchive icon, green and the restore label; others get the
        // archive icon, blue and the archive label.
        val icon =
            if (t.archived) Icons.Filled.Unarchive else Icons.Filled.Archive
        val bg =
            if (t.archived) EllavelGreen else EllavelBlue
        val label =
            if (t.archived) "Повернути" else "В архів"
        // remember is keyed on vm, t and ctx, so recompositions reuse the action object until one
        // of them changes.
        val onAction = remember(vm, t, ctx) { ArchiveToggleAction(vm, t, ctx) }
        val onClick = remember(onOpen, t) { OpenThreadAction(onOpen, t) }
        SwipeActionRow(icon, bg, label, onAction, onClick) { ThreadCardContent(t, selectedPhone)() }
    }
}
