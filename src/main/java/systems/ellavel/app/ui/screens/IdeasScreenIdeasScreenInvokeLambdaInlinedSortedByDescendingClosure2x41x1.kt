package systems.ellavel.app.ui.screens

import systems.ellavel.app.data.Idea

/** "Нові": the latest created first. */
internal class IdeasScreenIdeasScreenInvokeLambdaInlinedSortedByDescendingClosure2x41x1 : Comparator<Idea> {
    override fun compare(a: Idea, b: Idea): Int = compareValues(b.created_date, a.created_date)
}
