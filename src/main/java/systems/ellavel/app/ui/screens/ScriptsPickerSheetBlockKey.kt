/*
 * Index-based key lambda for script blocks that returns key applied to items[index].
 */
package systems.ellavel.app.ui.screens

import systems.ellavel.app.data.ScriptBlock

class ScriptsPickerSheetBlockKey(
    private val key: (Any?) -> Any,
    private val items: List<ScriptBlock>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
