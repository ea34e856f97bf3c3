/*
 * Fills the client form's phone field from the repository's active calls when the call button is
 * pressed, clearing the pulling flag that the button label reads and reporting outcomes by short
 * toasts.
 */
package systems.ellavel.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.ServiceLocator

// Pulls the currently active calls and prefills the phone field with the first one.
internal class ClientFormSheetPullCallAction(private val pulling: MutableState<Boolean>, private val ctx: Context, private val phone: MutableState<String>) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    val r = ServiceLocator.sectionRepository.currentCalls()
    // Cleared before the result is checked, so the label drops its ellipsis on success and failure
    // alike.
    pulling.value = false
    if (r.ok && r.calls.isNotEmpty()) {
      phone.value = "+" + r.calls.first().phone
      if (r.calls.size > 1) {
        Toast.makeText(ctx, "Активних дзвінків: ${r.calls.size}, підставлено перший", Toast.LENGTH_SHORT).show()
      }
    } else {
      // Reached on failure or on an empty list; a null error falls back to the no-calls text.
      Toast.makeText(ctx, r.error ?: "Активних дзвінків немає", Toast.LENGTH_SHORT).show()
    }
  }
}
