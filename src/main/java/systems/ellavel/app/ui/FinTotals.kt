/*
 * Income, expense, investment and balance totals held as one value.
 */
package systems.ellavel.app.ui

data class FinTotals(val income: Double, val expense: Double, val investment: Double, val balance: Double)
