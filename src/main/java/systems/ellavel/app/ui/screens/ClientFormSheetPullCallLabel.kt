package systems.ellavel.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Call button label; shows an ellipsis while the current calls are pulled.
internal class ClientFormSheetPullCallLabel(private val pulling: MutableState<Boolean>) : @Composable (RowScope) -> Unit {
  /**
   * Takes RowScope so it can be called with this inside button content, which supplies that scope.
   */
  @Composable
  override fun invoke(scope: RowScope) {
    // pulling.value is read during composition, so the label recomposes whenever the flag flips.
    Text(text = if (pulling.value) "…" else "📞 Дзвонить")
  }
}
