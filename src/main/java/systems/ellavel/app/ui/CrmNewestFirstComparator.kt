package systems.ellavel.app.ui

import systems.ellavel.app.data.CrmClient

// Orders clients newest first by ts.
class CrmNewestFirstComparator : Comparator<CrmClient> {
    /**
     * Arguments are swapped (b before a), so larger ts sorts first.
     */
    override fun compare(a: CrmClient, b: CrmClient): Int = compareValues(b.ts, a.ts)
}
