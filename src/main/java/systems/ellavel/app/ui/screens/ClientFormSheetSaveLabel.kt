package systems.ellavel.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Save button label; shows a progress text while saving.
internal class ClientFormSheetSaveLabel(private val saving: Boolean) : @Composable (RowScope) -> Unit {
  /**
   * The caller builds a new instance with vm.saving on each recomposition, so the label follows
   * the save state.
   */
  @Composable
  override fun invoke(scope: RowScope) {
    // saving is a plain Boolean fixed when this object is built, so the label changes only when a
    // new one is created.
    Text(text = if (saving) "Збереження…" else "Зберегти")
  }
}
