package systems.ellavel.app.ui.screens

import systems.ellavel.app.data.ScriptItem

/** Opens the given script through the supplied callback. */
internal class ScriptsScreenScriptsAreaClosure1x2x1x2x2x1(
    private val onOpenScript: (ScriptItem) -> Unit,
    private val script: ScriptItem,
) : () -> Unit {
    override fun invoke() {
        // Passes the script captured when this action was built, not a current lookup.
        onOpenScript(script)
    }
}
