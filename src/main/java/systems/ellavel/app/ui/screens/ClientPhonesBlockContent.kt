/*
 * Draws the phone list inside a client card: a header with a count pill, one row per number with
 * call, Viber and SMS actions, an optional delete icon and an add button. It performs no changes
 * itself. Call, Viber and SMS go to the callbacks, while deleting and adding only write the shared
 * delTarget and adding states, which the caller watches to open its confirmation and entry
 * dialogs. The phones list is taken as given, so its order decides which number is marked primary.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import systems.ellavel.app.data.CrmClient
import systems.ellavel.app.ui.components.StatusPill
import systems.ellavel.app.ui.theme.Dimens
import systems.ellavel.app.ui.theme.EllavelBlue
import systems.ellavel.app.ui.theme.EllavelCoral

internal class ClientPhonesBlockContent(
    private val phones: List<String>,
    private val client: CrmClient,
    private val adding: MutableState<Boolean>,
    private val onCall: (phone: String) -> Unit,
    private val onViber: (phone: String) -> Unit,
    private val onSms: (phone: String) -> Unit,
    private val delTarget: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier.padding(Dimens.lg),
            verticalArrangement = Arrangement.spacedBy(Dimens.sm),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "\ud83d\udcf1 Номери",
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                )
                // The count pill appears only for two or more numbers, e.g. three numbers show "3
                // ном.".
                if (phones.size > 1) {
                    StatusPill("${phones.size} ном.", EllavelBlue)
                }
            }
            // With no numbers only this note shows, though the add button below can still appear.
            if (phones.isEmpty()) {
                Text(
                    "Номерів немає",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Rows follow the list order, so the entry at index 0 is the one labelled primary
            // below.
            phones.forEachIndexed { index, phone ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        // Tapping the number itself does the same as the call icon, passing the
                        // raw phone rather than its uiPhone form.
                        Text(
                            uiPhone(phone),
                            modifier = Modifier.clickable { onCall(phone) },
                            color = EllavelCoral,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        // the first number in the list is the primary one
                        if (index == 0) {
                            Text(
                                "головний",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                    // Call, Viber and SMS icons each hand the same raw number to their own
                    // callback.
                    Text(
                        "\ud83d\udcde",
                        modifier = Modifier.clickable { onCall(phone) }.padding(horizontal = 6.dp),
                    )
                    Text(
                        "\ud83d\udcac",
                        modifier = Modifier.clickable { onViber(phone) }.padding(horizontal = 6.dp),
                    )
                    Text(
                        "\u2709\ufe0f",
                        modifier = Modifier.clickable { onSms(phone) }.padding(horizontal = 6.dp),
                    )
                    // The delete icon appears only when at least two numbers exist, so the last
                    // remaining number cannot be removed here; tapping only records the number in
                    // delTarget for the caller's confirmation dialog.
                    if (phones.size > 1) {
                        Text(
                            "\ud83d\uddd1",
                            modifier = Modifier.clickable { delTarget.value = phone }.padding(start = 6.dp),
                        )
                    }
                }
            }
            // Adding is offered only when the client's id is not blank; the button just sets
            // adding, leaving the dialog to the caller.
            if (client.id.isNotBlank()) {
                TextButton(onClick = { adding.value = true }) {
                    Text("+ Додати телефон")
                }
            }
        }
    }
}
