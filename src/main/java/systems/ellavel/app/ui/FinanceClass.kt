/*
 * Sorts a finance record into income, expense or investment.
 */
package systems.ellavel.app.ui

import systems.ellavel.app.data.FinanceRecord

enum class FinanceClass { INCOME, EXPENSE, INVESTMENT;
    companion object {
        private fun isInvestmentCategory(cat: String): Boolean {
            val c = cat.lowercase()
            return c.contains("інвест") || c.contains("инвест") || c.contains("investment")
        }
        /**
         * The investment check comes first, so an expense whose category contains "інвест" counts
         * as INVESTMENT. Any type other than expense or investment falls back to INCOME.
         */
        fun of(r: FinanceRecord): FinanceClass = when {
            r.type == "investment" || isInvestmentCategory(r.category) -> INVESTMENT
            r.type == "expense" -> EXPENSE
            else -> INCOME
        }
    }
}
