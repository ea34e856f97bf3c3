package systems.ellavel.app.ui

import systems.ellavel.app.data.CrmClient

class CrmViewModelDuplicatesInlinedThenByDescendingClosure(private val thenByDescending: Comparator<CrmClient>) : Comparator<CrmClient> {
    /**
     * Falls back to descending id only when the wrapped comparator ties, keeping ordering
     * deterministic.
     */
    override fun compare(a: CrmClient, b: CrmClient): Int {
                        val r1 = thenByDescending.compare(a, b); if (r1 != 0) return r1
                        return compareValues(b.id, a.id)
                    }
}
