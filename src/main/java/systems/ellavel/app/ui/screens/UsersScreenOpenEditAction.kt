/*
 * A no-argument callback that writes its captured user into the shared edit state holder.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.runtime.MutableState
import systems.ellavel.app.data.AdminUser

internal class UsersScreenOpenEditAction(
    private val user: AdminUser,
    private val editUser: MutableState<AdminUser?>,
) : Function0<Unit> {
  override fun invoke() {
    editUser.value = user
  }
}
