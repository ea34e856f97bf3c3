/*
 * Pairs period keys with Ukrainian display labels, kept in list order.
 */
package systems.ellavel.app.ui.screens

object Periods {
    val ALL = listOf(
        "today" to "Сьогодні",
        "7d"    to "7 днів",
        "30d"   to "30 днів",
        "month" to "Місяць",
        "all"   to "Весь час",
    )
    /**
     * Same entries as ALL, minus "month".
     */
    val SHORT = listOf(
        "today" to "Сьогодні",
        "7d"    to "7 днів",
        "30d"   to "30 днів",
        "all"   to "Весь час",
    )
}
