/*
 * Sorts script blocks in ascending order by their order field with compareValues, so a block with
 * order 1 comes before a block with order 3.
 */
package systems.ellavel.app.ui.screens

import kotlin.comparisons.compareValues

import systems.ellavel.app.data.ScriptBlock

class ScriptsPickerSheetBlockOrderComparator : Comparator<ScriptBlock> {
    override fun compare(o1: ScriptBlock, o2: ScriptBlock): Int {
        return compareValues(
            o1.order,
            o2.order
        )
    }
}
