package systems.ellavel.app.ui.screens

import systems.ellavel.app.data.ScriptGroup

/** The `key` lambda: maps an index to the key of the group at that index. */
class ScriptsPickerSheetGroupKey(
    private val key: (Any?) -> Any,
    private val items: List<ScriptGroup>,
) : (Int) -> Any {
    /**
     * Duplicate keys among the groups make the lazy list throw.
     */
    override fun invoke(index: Int): Any {
        // The key function receives the group itself, never the index; an out-of-range index
        // throws.
        return key(items[index])
    }
}
