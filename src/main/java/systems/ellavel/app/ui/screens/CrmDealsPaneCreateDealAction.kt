/*
 * Creates a deal for a client from the typed title and comment, and sets saving for the length of
 * the repository call. It is shaped as a suspend function of a CoroutineScope, so it can be passed
 * straight in as a coroutine block. On success the caller gets a HistDeal built here with status
 * "potential"; on failure the error text is set.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.CrmClient
import systems.ellavel.app.data.DealSaveRequest
import systems.ellavel.app.data.HistDeal
import systems.ellavel.app.data.ServiceLocator

internal class CrmDealsPaneCreateDealAction(
    private val client: CrmClient,
    private val amount: Double,
    private val onCreated: (HistDeal) -> Unit,
    private val saving: MutableState<Boolean>,
    private val title: MutableState<String>,
    private val comment: MutableState<String>,
    private val err: MutableState<String>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        saving.value = true
        // A blank id (a new deal) and a gross profit of 0.0 go with every new deal.
        val res = ServiceLocator.dealsRepository.save(DealSaveRequest(
            "", client.name, client.phone, client.source, client.id,
            title.value.trim(), amount, 0.0, client.resp, comment.value.trim(),
        ))
        saving.value = false
        // The timestamp is in whole seconds: 5250 ms gives 5.
        if (res.ok) onCreated(HistDeal(res.id, title.value.trim(), amount, 0.0, "potential", System.currentTimeMillis()/1000))
        else err.value = res.error.ifBlank { "Не вдалося створити" }
    }
}
