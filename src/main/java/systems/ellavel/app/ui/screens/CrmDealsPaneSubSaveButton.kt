/*
 * Checks the subscription amount and the day of the month on click, and only then launches
 * CrmDealsPaneSubSaveAction in the given scope. That action owns the saving flag and the server's
 * error message.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import systems.ellavel.app.data.CrmClient

/**
 * Save button of the subscription payment dialog; validates the amount and day before starting the
 * save coroutine.
 */
internal class CrmDealsPaneSubSaveButton(private val scope: CoroutineScope, private val client: CrmClient, private val onSaved: () -> Unit, private val saving: MutableState<Boolean>, private val amount: MutableState<String>, private val day: MutableState<String>, private val err: MutableState<String>) {
    @Composable
    operator fun invoke() {
        // Disabled while saving, so clicks during a save start nothing.
        TextButton(
            onClick = {
                val sum = parseMoney(amount.value)
                val dayOfMonth = day.value.trim().toIntOrNull() ?: 0
                if (sum <= 0) err.value = "Сума має бути більше 0" else if (dayOfMonth !in 1..31) err.value = "День — від 1 до 31" else {
                    // Reached only for a positive sum and a day from 1 to 31. A blank or
                    // non-numeric day becomes 0 and fails the check, and so does 32.
                    scope.launch(block = CrmDealsPaneSubSaveAction(client, sum, dayOfMonth, onSaved, saving, err))
                }
            },
            enabled = !saving.value,
        ) {
            Text(if (saving.value) "Збереження…" else "Зберегти")
        }
    }
}
