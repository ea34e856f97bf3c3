package systems.ellavel.app.ui.screens

import androidx.compose.runtime.MutableState
import systems.ellavel.app.data.CrmClient
import systems.ellavel.app.data.ServiceLocator
import systems.ellavel.app.ui.UserSession

/**
 * Résout la clé Telegram liée au client.
 *
 * La recherche Telegram n'est faite que si la session peut accéder à la route « telegram » ;
 * sinon la clé est vide. La clé est obtenue à partir de l'identifiant et des téléphones connus.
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
