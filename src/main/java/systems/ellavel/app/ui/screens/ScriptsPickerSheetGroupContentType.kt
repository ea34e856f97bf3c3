/*
 * Index-based content-type lambda for script groups that applies contentType to the group at
 * items[index].
 */
package systems.ellavel.app.ui.screens

import systems.ellavel.app.data.ScriptGroup

class ScriptsPickerSheetGroupContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<ScriptGroup>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
