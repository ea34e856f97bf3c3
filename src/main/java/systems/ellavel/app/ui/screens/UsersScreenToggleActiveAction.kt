/*
 * A callback that launches a coroutine in the given scope to flip the user's active flag on the
 * server, then reloads.
 */
package systems.ellavel.app.ui.screens

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import systems.ellavel.app.data.AdminUser
import systems.ellavel.app.data.ServiceLocator

internal class UsersScreenToggleActiveAction(
    private val scope: CoroutineScope,
    private val user: AdminUser,
    private val viewModel: UsersAdminViewModel,
    private val context: Context,
) : Function0<Unit> {
  override fun invoke() {
    scope.launch {
        // The new value negates the captured snapshot: active true sends false.
        val res = ServiceLocator.usersAdminRepository.update(user.id, active = !user.active)
        if (!res.ok) {
            usersScreenFail(context, res)
        }
        // The reload runs even on failure.
        viewModel.load()
    }
  }
}
