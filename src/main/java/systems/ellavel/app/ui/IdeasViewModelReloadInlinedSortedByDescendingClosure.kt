package systems.ellavel.app.ui

import systems.ellavel.app.data.Idea

// Orders ideas by vote count, highest first.
class IdeasViewModelReloadInlinedSortedByDescendingClosure<T> : Comparator<T> {
    /**
     * Arguments are swapped to sort descending, so votes 5 and 2 give a negative result and 5
     * comes first; non-Idea elements throw ClassCastException.
     */
    override fun compare(a: T, b: T): Int =
        compareValues((b as Idea).votes, (a as Idea).votes)

}
