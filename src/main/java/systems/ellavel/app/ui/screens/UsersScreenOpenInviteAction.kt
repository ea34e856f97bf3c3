/*
 * A no-argument callback that writes its captured user into the shared invite-confirm state
 * holder.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.runtime.MutableState
import systems.ellavel.app.data.AdminUser

internal class UsersScreenOpenInviteAction(
    private val user: AdminUser,
    private val inviteConfirm: MutableState<AdminUser?>,
) : Function0<Unit> {
  override fun invoke() {
    inviteConfirm.value = user
  }
}
