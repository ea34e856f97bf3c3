/*
 * Returns first's result unless it is 0; ties go to the higher vote count, so 5 votes sort ahead
 * of 2.
 */
package systems.ellavel.app.ui.screens

import systems.ellavel.app.data.Idea

/** [first], then the most votes first. */
internal class IdeasScreenThenMostVotedOrder(
    private val first: Comparator<Idea>,
) : Comparator<Idea> {
    override fun compare(a: Idea, b: Idea): Int = first.compare(a, b).takeIf { it != 0 } ?: compareValues(b.votes, a.votes)
}
