/*
 * Index-based content-type lambda for script blocks that applies contentType to the block at
 * items[index].
 */
package systems.ellavel.app.ui.screens

import systems.ellavel.app.data.ScriptBlock

class ScriptsPickerSheetBlockContentType(
    private val contentType: (ScriptBlock) -> Any?,
    private val items: List<ScriptBlock>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
