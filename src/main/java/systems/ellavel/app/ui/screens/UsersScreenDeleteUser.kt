/*
 * Deletes one user through the shared admin repository as a coroutine body, and reports any
 * failure with usersScreenFail.
 */
package systems.ellavel.app.ui.screens

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.AdminUser
import systems.ellavel.app.data.ServiceLocator

internal class UsersScreenDeleteUser(
    private val user: AdminUser,
    private val viewModel: UsersAdminViewModel,
    private val context: Context,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    val res = ServiceLocator.usersAdminRepository.delete(user.id)
    if (!res.ok) {
        usersScreenFail(context, res)
    }
    // Reloads whether or not the delete succeeded, so the list always reflects the server.
    viewModel.load()
  }
}
