package systems.ellavel.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.ServiceLocator

// Sends the invite link to the user via SMS and reports the result in the dialog.
internal class UsersScreenSendInviteSms(
    private val pi: PwdInfo,
    private val sendStatus: MutableState<String?>,
    private val sendOk: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Each tap starts its own request, so with overlapping sends whichever finishes last sets the
     * shown status.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Status is reset and the success flag cleared first, so an earlier result is not shown
        // while this SMS request runs.
        sendStatus.value = "Надсилання…"; sendOk.value = false
        // A null userId or link is sent as an empty string, never as null.
        val r = ServiceLocator.usersAdminRepository.sendInvite(pi.userId.orEmpty(), pi.link.orEmpty(), channel = "sms")
        sendOk.value = r.ok
        // A failed send without an error message from the repository shows the generic error text
        // instead.
        sendStatus.value = if (r.ok) "SMS надіслано ✓" else (r.error ?: "Помилка")
    }
}
