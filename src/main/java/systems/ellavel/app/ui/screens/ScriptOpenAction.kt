package systems.ellavel.app.ui.screens

import systems.ellavel.app.data.ScriptItem

/** Opens the given script through the supplied callback. */
internal class ScriptOpenAction(
    private val onOpenScript: (ScriptItem) -> Unit,
    private val script: ScriptItem,
) : () -> Unit {
    override fun invoke() {
        // Passes the script captured when this action was built, not a current lookup.
        onOpenScript(script)
    }
}
