/*
 * Click action that sends the block's text, not its title, to onPick.
 */
package systems.ellavel.app.ui.screens

import systems.ellavel.app.data.ScriptBlock

internal class ScriptsPickerSheetBlockPickAction(
    private val onPick: (String) -> Unit,
    private val block: ScriptBlock,
) : () -> Unit {
    override fun invoke() {
        onPick(block.text)
    }
}
