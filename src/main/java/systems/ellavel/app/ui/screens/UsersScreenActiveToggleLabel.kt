/*
 * Labels a row-scoped button with the action that flips the user's active flag: "turn off" text
 * when active, "turn on" otherwise.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import systems.ellavel.app.data.AdminUser

internal class UsersScreenActiveToggleLabel(
    private val user: AdminUser,
) : @Composable (RowScope) -> Unit {
  @Composable
  override fun invoke(scope: RowScope) {
      Text(if (user.active) "Вимкнути" else "Увімкнути")
  }
}
