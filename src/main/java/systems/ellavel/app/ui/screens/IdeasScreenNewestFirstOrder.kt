/*
 * The arguments are swapped, so the larger created_date sorts first and compareValues puts any
 * null last.
 */
package systems.ellavel.app.ui.screens

import systems.ellavel.app.data.Idea

/** "Нові": the latest created first. */
internal class IdeasScreenNewestFirstOrder : Comparator<Idea> {
    override fun compare(a: Idea, b: Idea): Int = compareValues(b.created_date, a.created_date)
}
