package systems.ellavel.app.ui.screens

import androidx.compose.runtime.MutableState
import systems.ellavel.app.data.ClientExtrasResponse
import systems.ellavel.app.data.ClientHistoryResponse
import systems.ellavel.app.data.CrmClient
import systems.ellavel.app.data.ServiceLocator

/**
 * Loads the data shown on the client card.
 *
 * Fetches the client's history, then its extras, into the states Compose observes, then calls
 * touch on the WorkRepository.
 */
internal suspend fun loadClientDetails(
    client: CrmClient,
    hist: MutableState<ClientHistoryResponse>,
    extras: MutableState<ClientExtrasResponse>
) {
    // History is awaited before extras, and an exception here skips extras and touch.
    // A failed or refused load (null) leaves an empty, not-ok reply.
    hist.value = ServiceLocator.crmRepository.history(client.id, client.phone) ?: ClientHistoryResponse()
    extras.value = ServiceLocator.crmRepository.extras(client.id, client.phone) ?: ClientExtrasResponse()
    // Touch runs only after both loads succeed. The id and phone pair is the same key used for
    // history and extras.
    ServiceLocator.workRepository.touch(client.id, client.phone)
}
