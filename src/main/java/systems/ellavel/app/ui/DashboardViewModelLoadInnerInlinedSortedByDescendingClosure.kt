package systems.ellavel.app.ui

import systems.ellavel.app.data.TaskItem

/** Orders tasks by effective priority, highest first. */
class DashboardViewModelLoadInnerInlinedSortedByDescendingClosure<T> : Comparator<T> {
    /**
     * Arguments are swapped, so higher priority sorts first; equal priorities compare as zero.
     */
    override fun compare(a: T, b: T): Int =
        compareValues((b as TaskItem).effectivePrio(), (a as TaskItem).effectivePrio())
}
