package systems.ellavel.app.ui.screens

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

private class ClientPhonesAddButton(
    val newPhone: MutableState<String>,
    val adding: MutableState<Boolean>,
    val onAdd: (String) -> Unit,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, flags: Int) {
        val onClick: () -> Unit
        // When flags and 3 equals 2 and the composer allows skipping, the earlier output is kept
        // and the body is not run.
        if (flags and 3 == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-1380387890, flags, -1, "systems.ellavel.app.ui.screens.ClientPhonesBlock.<anonymous> (CrmCardBlocks.kt:240)")
            }
            composer.startReplaceGroup(-1542753778)
            // The click handler is rebuilt only when newPhone, adding or onAdd changes; otherwise
            // the remembered one is reused.
            val changed = composer.changed(newPhone) or composer.changed(adding) or composer.changed(onAdd)
            var remembered = composer.rememberedValue()
            if (changed || remembered === Composer.Empty) {
                // Adding mode closes and the field clears even for blank input; onAdd receives
                // only the trimmed, non-blank number.
                remembered = {
                    val trimmed = getNewPhone(newPhone).trim()
                    setAdding(adding, false)
                    setNewPhone(newPhone, "")
                    if (trimmed.isNotBlank()) onAdd(trimmed)
                }
                composer.updateRememberedValue(remembered)
            }
            onClick = remembered as () -> Unit
            composer.endReplaceGroup()
            TextButton(
                onClick = onClick,
                content = `ComposableSingletons$CrmCardBlocksKt`.`lambda-5`
            )
            if (isTraceInProgress()) traceEventEnd()
        }
    }
}
