package systems.ellavel.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** The confirm button of the add-phone dialog in ClientPhonesBlock. */
internal class ClientPhonesAddButton(
    val newPhone: MutableState<String>,
    val adding: MutableState<Boolean>,
    val onAdd: (String) -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(
            onClick = {
                // Adding mode closes and the field clears even for blank input; onAdd receives
                // only the trimmed, non-blank number.
                val trimmed = newPhone.value.trim()
                adding.value = false
                newPhone.value = ""
                if (trimmed.isNotBlank()) onAdd(trimmed)
            },
        ) { Text("Додати") }
    }
}
