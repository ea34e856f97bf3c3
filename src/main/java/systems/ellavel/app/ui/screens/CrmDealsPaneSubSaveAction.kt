package systems.ellavel.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.CrmClient
import systems.ellavel.app.data.ServiceLocator

/**
 * Gets values the save button has already checked: amount above 0 and day in 1..31.
 */
internal class CrmDealsPaneSubSaveAction(
    private val client: CrmClient,
    private val amount: Double,
    private val day: Int,
    private val onSaved: () -> Unit,
    private val saving: MutableState<Boolean>,
    private val err: MutableState<String>,
) : suspend (CoroutineScope) -> Unit {

    /**
     * Sends amount and day for client.id; a null result means success, otherwise that message is
     * shown.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Raised first so the save button disables and shows its progress text.
        saving.value = true
        // subEdit returns an error message, or null on success
        val error = ServiceLocator.workRepository.subEdit(client.id, amount, day)
        // Cleared before onSaved or err, on both paths.
        saving.value = false
        if (error == null) onSaved()
        else err.value = error
    }
}
