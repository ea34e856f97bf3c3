package systems.ellavel.app.ui

import systems.ellavel.app.data.CrmClient

class CrmDuplicatesIdTiebreakComparator(private val primary: Comparator<CrmClient>) : Comparator<CrmClient> {
    /**
     * Falls back to descending id only when the wrapped comparator ties, keeping ordering
     * deterministic.
     */
    override fun compare(a: CrmClient, b: CrmClient): Int {
                        val r = primary.compare(a, b); if (r != 0) return r
                        return compareValues(b.id, a.id)
                    }
}
