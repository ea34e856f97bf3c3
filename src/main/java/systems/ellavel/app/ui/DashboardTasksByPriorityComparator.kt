package systems.ellavel.app.ui

import systems.ellavel.app.data.TaskItem

/** Orders tasks by effective priority, highest first. */
class DashboardTasksByPriorityComparator : Comparator<TaskItem> {
    /**
     * Arguments are swapped, so higher priority sorts first; equal priorities compare as zero.
     */
    override fun compare(a: TaskItem, b: TaskItem): Int =
        compareValues(b.effectivePrio(), a.effectivePrio())
}
