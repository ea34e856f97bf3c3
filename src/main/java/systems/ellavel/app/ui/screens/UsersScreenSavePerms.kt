/*
 * Sends a user's tab list and per-tab sub-permission map to the repository, then clears the
 * permissions state and reloads the list.
 */
package systems.ellavel.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.AdminUser
import systems.ellavel.app.data.ServiceLocator

// Saves the user's tab and sub-permissions; the dialog closes even when saving fails.
internal class UsersScreenSavePerms(
    private val user: AdminUser,
    private val tabs: List<String>,
    private val sub: Map<String, List<String>>,
    private val vm: UsersAdminViewModel,
    private val context: Context,
    private val permsUser: MutableState<AdminUser?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val r = ServiceLocator.usersAdminRepository.setPerms(user.id, tabs, sub)
        // Failure is only reported here; with no early return, the clearing and reload below still
        // run.
        if (!r.ok) usersScreenFail(context, r)
        permsUser.value = null
        vm.load()
    }
}
