package systems.ellavel.app.ui.screens

internal class ScriptsPickerSheetScriptsPickerSheetClosure1x1x2x1x3x2x1(
    private val onPick: (String) -> Unit,
    private val block: systems.ellavel.app.data.ScriptBlock,
) : () -> Unit {
    /**
     * Emits the text of this one block, not the whole script.
     */
    override fun invoke() {
        onPick(block.text)
    }
}
