package systems.ellavel.app.ui.screens

import systems.ellavel.app.data.Idea

/** "Популярні": the most votes first. */
internal class IdeasScreenIdeasScreenInvokeLambdaInlinedSortedByDescendingClosure2x41x2 : Comparator<Idea> {
    override fun compare(a: Idea, b: Idea): Int = compareValues(b.votes, a.votes)
}
