/*
 * A no-argument callback that writes its captured user into the shared permissions state holder.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.runtime.MutableState
import systems.ellavel.app.data.AdminUser

internal class UsersScreenOpenPermsAction(
    private val user: AdminUser,
    private val permsUser: MutableState<AdminUser?>,
) : Function0<Unit> {
  override fun invoke() {
    permsUser.value = user
  }
}
