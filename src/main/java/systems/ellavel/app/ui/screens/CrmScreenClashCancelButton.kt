/*
 * Dismiss button of the phone-clash dialog, built as a composable function object. Tapping
 * "Скасувати" sets the shared phoneClash to null, which removes the dialog from CrmScreen.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Закрити діалог про зайнятий номер. */
internal class CrmScreenClashCancelButton(
    private val phoneClash: MutableState<Pair<String, String>?>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        TextButton(onClick = { phoneClash.value = null }) { Text("Скасувати") }
    }
}
