/*
 * Index-based content-type lambda for scripts that applies contentType to the script at
 * items[index].
 */
package systems.ellavel.app.ui.screens

import systems.ellavel.app.data.ScriptItem

class ScriptsPickerSheetScriptContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<ScriptItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
