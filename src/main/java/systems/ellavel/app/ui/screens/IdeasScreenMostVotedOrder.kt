package systems.ellavel.app.ui.screens

import systems.ellavel.app.data.Idea

/** "Популярні": the most votes first. */
internal class IdeasScreenMostVotedOrder : Comparator<Idea> {
    /**
     * Arguments are swapped, so more votes sort first. Equal votes compare as zero.
     */
    override fun compare(a: Idea, b: Idea): Int = compareValues(b.votes, a.votes)
}
