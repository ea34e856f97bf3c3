package systems.ellavel.app.ui.screens

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.Unarchive
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.rememberComposableLambda

import kotlin.jvm.internal.Lambda

import systems.ellavel.app.data.ViberThread
import systems.ellavel.app.ui.ViberListViewModel
import systems.ellavel.app.ui.theme.ellavelBlue
import systems.ellavel.app.ui.theme.ellavelGreen

class ViberScreensViberScreenInvokeLambdaLambdaLambdaInlinedItemsDefaultClosure3x15x14x13x4(
    private val items: List<ViberThread>,
    private val vm: ViberListViewModel,
    private val ctx: Context,
    private val onOpen: (String) -> Unit,
    private val selectedPhone: String?,
) : Lambda<Unit>(4),
    Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        lazyItemScope: LazyItemScope,
        i: Int,
        composer: Composer,
        i2: Int
    ) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        var i3 = i2
        // The bits 6 are zero when the caller gave no change info, so the slot is tagged 4 for
        // changed or 2 for unchanged.
        if (i2 and 6 == 0) {
            i3 = i3 or (if (composer.changed(lazyItemScope)) 4 else 2)
        }
        // Same for the index slot in bits 4–5: 32 for changed, 16 for unchanged.
        if ((i2 and 48) == 0) {
            i3 = i3 or (if (composer.changed(i)) 32 else 16)
        }
        // Recompose unless the inputs are unchanged and the composer allows skipping
        if ((i3 and 147) != 146 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321,
                    i3,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)"
                )
            }
            // Throws if the index exceeds the list, so items must match the count given to the
            // lazy list.
            val t = items[i]
            composer.startReplaceGroup(-1838448163)
            val icon =
                if (t.archived) Icons.Filled.Unarchive else Icons.Filled.Archive
            val bg =
                if (t.archived) ellavelGreen else ellavelBlue
            val label =
                if (t.archived) "Повернути" else "В архів"
            composer.startReplaceGroup(1603273871)
            // Uses non-short-circuit or so every changedInstance call runs and records its slot
            // even after one reports true.
            val archiveInvalid =
                composer.changedInstance(vm) or composer.changedInstance(t) or
                        composer.changedInstance(ctx)
            var archiveCached = composer.rememberedValue()
            // Composer.Empty marks the first composition, where nothing is remembered yet.
            if (archiveInvalid || archiveCached === Composer.Empty) {
                // The action is rebuilt when vm, t or ctx change, so it never flips a stale
                // archived value.
                archiveCached = ArchiveToggleAction(vm, t, ctx)
                composer.updateRememberedValue(archiveCached)
            }
            val onAction2 = archiveCached as () -> Unit
            composer.endReplaceGroup()
            composer.startReplaceGroup(1603297990)
            // The click is rebuilt when onOpen or the thread changes, keeping the opened phone
            // current.
            val openInvalid =
                composer.changed(onOpen) or composer.changedInstance(t)
            var openCached = composer.rememberedValue()
            if (openInvalid || openCached === Composer.Empty) {
                openCached = OpenThreadAction(onOpen, t)
                composer.updateRememberedValue(openCached)
            }
            val onClick2 = openCached as () -> Unit
            composer.endReplaceGroup()
            SwipeActionRow(
                icon,
                bg,
                label,
                onAction2,
                onClick2,
                rememberComposableLambda(
                    1995354901,
                    true,
                    ThreadCardContent(t, selectedPhone),
                    composer,
                    54
                ),
                composer,
                196608
            )
            // Closes the group opened before the icon choice; it must pair with that start or
            // composition breaks.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
