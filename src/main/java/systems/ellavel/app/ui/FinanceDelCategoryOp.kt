/*
 * Deletes a category of the given type on the server; on success the view model takes the returned
 * category list, and onResult then gets the success flag.
 */
package systems.ellavel.app.ui

import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.ServiceLocator

internal class FinanceDelCategoryOp(
    private val type: String,
    private val name: String,
    private val model: FinanceViewModel,
    private val onResult: (ok: Boolean) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val r = ServiceLocator.financeRepository.delCategory(type, name)
        if (r.ok) model.categories = r.categories  // a failed request keeps the current list
        // Called on failure too, after any list update.
        onResult(r.ok)
    }
}
