/*
 * Requests an invite for an existing user, then publishes the returned password, link, user id and
 * phone to the shared PwdInfo state and reloads the list.
 */
package systems.ellavel.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.AdminUser
import systems.ellavel.app.data.ServiceLocator

internal class UsersScreenInviteUser(
    private val user: AdminUser,
    private val viewModel: UsersAdminViewModel,
    private val context: Context,
    private val pwdInfo: MutableState<PwdInfo?>,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    val res = ServiceLocator.usersAdminRepository.invite(user.id)
    // A failed invite returns early, so neither the dialog state nor the list changes.
    if (!res.ok) {
        usersScreenFail(context, res)
        return
    }
    pwdInfo.value = PwdInfo("Запрошення для «${user.name}»", res.password ?: "", res.link, user.id, res.phone ?: "")
    viewModel.load()
  }
}
