package systems.ellavel.app.ui

import systems.ellavel.app.data.CrmClient

// Orders clients newest first by ts.
class CrmViewModelReloadInlinedSortedByDescendingClosure<T> : Comparator<T> {
    /**
     * Arguments are swapped (b before a), so larger ts sorts first; the casts throw if T is not
     * CrmClient.
     */
    override fun compare(a: T, b: T): Int = compareValues((b as CrmClient).ts, (a as CrmClient).ts)
}
