/*
 * Acts as a no-argument callback that stores its script in the shared nullable state, replacing
 * whatever script was pending before.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.runtime.MutableState
import systems.ellavel.app.data.ScriptItem

/** Marks the script as pending deletion. */
internal class ScriptDeleteAction(
    private val script: ScriptItem,
    private val pendingDelete: MutableState<ScriptItem?>,
) : () -> Unit {
    override fun invoke() {
        pendingDelete.value = script
    }
}
