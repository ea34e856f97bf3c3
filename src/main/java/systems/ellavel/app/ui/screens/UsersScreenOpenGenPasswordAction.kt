/*
 * A no-argument callback that writes its captured user into the shared password-generation confirm
 * state holder.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.runtime.MutableState
import systems.ellavel.app.data.AdminUser

internal class UsersScreenOpenGenPasswordAction(
    private val user: AdminUser,
    private val genConfirm: MutableState<AdminUser?>,
) : Function0<Unit> {
  override fun invoke() {
    genConfirm.value = user
  }
}
