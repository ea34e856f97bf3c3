package systems.ellavel.app.ui.screens

import androidx.compose.runtime.MutableState
import systems.ellavel.app.data.CrmClient
import systems.ellavel.app.data.ServiceLocator
import systems.ellavel.app.ui.UserSession

/**
 * Resolves the Telegram key linked to the client.
 *
 * The lookup is made only if the session may open the "telegram" route; otherwise the key is
 * empty. The key is found from the client's id and its known phones.
 */
internal suspend fun MutableState<String>.loadTelegramKey(client: CrmClient) {
    // Without telegram route access, no repository call is made and the key becomes an empty
    // string.
    val key = if (UserSession.canRoute("telegram")) {
        // The primary phone comes first, then client.phones. Duplicates are not removed.
        ServiceLocator.telegramRepository.keyForClient(client.id, listOf(client.phone) + client.phones)
    } else ""
    value = key
}
