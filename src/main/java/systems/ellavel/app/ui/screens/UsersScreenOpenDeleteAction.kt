/*
 * A no-argument callback that writes its captured user into the shared delete-confirm state
 * holder.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.runtime.MutableState
import systems.ellavel.app.data.AdminUser

internal class UsersScreenOpenDeleteAction(
    private val user: AdminUser,
    private val deleteConfirm: MutableState<AdminUser?>,
) : Function0<Unit> {
  override fun invoke() {
    deleteConfirm.value = user
  }
}
