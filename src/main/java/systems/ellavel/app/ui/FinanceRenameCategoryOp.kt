/*
 * Renames a category on the server. On success it replaces the category list and asks the view
 * model to reload the entries and the dashboard, and only after those calls return does onResult
 * get the outcome.
 */
package systems.ellavel.app.ui

import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.ServiceLocator

internal class FinanceRenameCategoryOp(
    private val type: String,
    private val oldName: String,
    private val newName: String,
    private val model: FinanceViewModel,
    private val onResult: (ok: Boolean) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val r = ServiceLocator.financeRepository.renameCategory(type, oldName, newName)
        if (r.ok) {
            // Entries and dashboard still show the old name until refreshed
            model.categories = r.categories
            model.reload()
            model.loadDash()
        }
        onResult(r.ok)
    }
}
