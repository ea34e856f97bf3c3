package systems.ellavel.app.ui

import systems.ellavel.app.data.Idea

// Orders ideas by vote count, highest first.
class IdeasByVotesComparator : Comparator<Idea> {
    /**
     * Arguments are swapped to sort descending, so votes 5 and 2 give a negative result and 5
     * comes first.
     */
    override fun compare(a: Idea, b: Idea): Int =
        compareValues(b.votes, a.votes)

}
