package systems.ellavel.app.ui.screens

import androidx.compose.runtime.MutableState
import systems.ellavel.app.data.AdminUser

internal class UsersScreenUsersScreenClosure2x3x1x2x3x1(
    private val user: AdminUser,
    private val genConfirm: MutableState<AdminUser?>,
) : Function0<Unit> {
  /**
   * Opens the password generation confirmation for this user.
   */
  override fun invoke() {
    genConfirm.value = user
  }
}
