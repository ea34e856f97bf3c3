/*
 * Renders a fixed text as the content of a button slot, used as the edit dialog's dismiss label.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class UsersScreenEditDialogDismissLabel(
    private val label: String,
) : @Composable (RowScope) -> Unit {
  @Composable
  override fun invoke(scope: RowScope) {
      Text(label)
  }
}
