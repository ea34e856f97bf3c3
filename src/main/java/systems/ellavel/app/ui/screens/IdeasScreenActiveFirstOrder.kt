package systems.ellavel.app.ui.screens

import systems.ellavel.app.data.Idea

/** "Активні зверху": ideas still open before the done, rejected and moved ones. */
internal class IdeasScreenActiveFirstOrder : Comparator<Idea> {
    /**
     * false sorts before true, and equal ideas give 0, so a stable sort keeps their order.
     */
    override fun compare(a: Idea, b: Idea): Int = compareValues(a.status in INACTIVE_STATUSES, b.status in INACTIVE_STATUSES)
}
