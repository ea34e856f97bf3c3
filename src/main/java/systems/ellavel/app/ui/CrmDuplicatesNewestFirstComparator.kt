package systems.ellavel.app.ui

import systems.ellavel.app.data.CrmClient

class CrmDuplicatesNewestFirstComparator : Comparator<CrmClient> {
    /**
     * Swapped arguments give newest ts first; compareValues orders null ts first.
     */
    override fun compare(a: CrmClient, b: CrmClient): Int = compareValues(b.ts, a.ts)
}
