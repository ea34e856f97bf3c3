/*
 * Awaits onChanged, pauses for 300 ms, then sets payFor to the newly created deal. This way the
 * refreshed list is in place before payFor changes.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import systems.ellavel.app.data.HistDeal

internal class CrmDealsPaneRefreshThenPayAction(
    private val onChanged: suspend () -> Unit,
    private val created: HistDeal,
    private val payFor: MutableState<HistDeal?>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        onChanged()
        // після refresh — відкрити форму внесення платежу на щойно створену угоду
        delay(300)
        // A deal with a blank id is never put into payFor.
        if (created.id.isNotBlank()) payFor.value = created
    }
}
