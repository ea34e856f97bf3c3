package systems.ellavel.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.ServiceLocator

// Sends the invite link to the user via Viber and reports the result in the dialog.
internal class UsersScreenSendInviteViber(
    private val pi: PwdInfo,
    private val sendStatus: MutableState<String?>,
    private val sendOk: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Each tap starts its own request, so with overlapping sends whichever finishes last sets the
     * shown status.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Status is reset and the success flag cleared before the request, so a previous "sent"
        // result never shows while this send is in flight.
        sendStatus.value = "Надсилання…"; sendOk.value = false
        // A null userId or link is sent as an empty string, never as null.
        val r = ServiceLocator.usersAdminRepository.sendInvite(pi.userId.orEmpty(), pi.link.orEmpty(), channel = "viber")
        sendOk.value = r.ok
        // A failed send falls back to a generic error text when the repository returns no message.
        sendStatus.value = if (r.ok) "Viber надіслано ✓" else (r.error ?: "Помилка")
    }
}
