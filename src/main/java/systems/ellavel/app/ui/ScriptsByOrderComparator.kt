package systems.ellavel.app.ui

import systems.ellavel.app.data.ScriptItem

/**
 * Sorts by order ascending, using compareValues, which puts nulls first.
 */
class ScriptsByOrderComparator : Comparator<ScriptItem> {
    override fun compare(a: ScriptItem, b: ScriptItem): Int = compareValues(a.order, b.order)
}
