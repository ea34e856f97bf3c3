/*
 * Index-based key lambda for scripts that returns key applied to items[index].
 */
package systems.ellavel.app.ui.screens

import systems.ellavel.app.data.ScriptItem

class ScriptsPickerSheetScriptKey(
    private val key: (Any?) -> Any,
    private val items: List<ScriptItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
