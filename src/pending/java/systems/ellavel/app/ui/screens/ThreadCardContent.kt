package systems.ellavel.app.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import systems.ellavel.app.data.ViberThread

internal class ThreadCardContent(
    private val t: ViberThread,
    private val selectedPhone: String?,
) : (Composer, Int) -> Unit {
    /**
     * Bits 0–1 of i hold the parent's change state; the value 2 means unchanged, so the body can
     * be skipped.
     */
    override fun invoke(composer: Composer, i: Int) {
        // Recompose unless the inputs are unchanged and the composer allows skipping
        if ((i and 3) != 2 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1995354901,
                    i,
                    -1,
                    "systems.ellavel.app.ui.screens.ViberScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ViberScreens.kt:191)"
                )
            }
            val thread = t
            // Highlights the card only when its phone equals selectedPhone; a null selection
            // highlights none.
            ViberThreadCard(
                thread,
                thread.phone == selectedPhone,
                composer,
                0,
                0
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipping keeps the earlier output for this group instead of emitting nothing.
            composer.skipToGroupEnd()
        }
    }
}
