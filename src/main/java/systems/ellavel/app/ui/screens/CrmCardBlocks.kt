/*
 * Puts the client's phone list in a card and turns its requests into dialogs. The card content
 * only writes adding and delTarget, and this function watches those states to show the add dialog
 * or the delete confirmation, calling onAdd or onDel from there.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import systems.ellavel.app.data.CrmClient
import systems.ellavel.app.ui.components.EllavelCard

/** The client's numbers with call, Viber and SMS actions, and the dialogs to add and delete one. */
@Composable
internal fun ClientPhonesBlock(
    client: CrmClient,
    onCall: (String) -> Unit,
    onViber: (String) -> Unit,
    onSms: (String) -> Unit,
    onAdd: (String) -> Unit,
    onDel: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // All three states are keyed on client.id, so switching to another client closes any open
    // dialog and drops a typed number or pending delete.
    val adding = remember(client.id) { mutableStateOf(false) }
    val newPhone = remember(client.id) { mutableStateOf("") }
    val delTarget = remember(client.id) { mutableStateOf("") }
    EllavelCard(modifier) {
        // The content object is built and invoked at once, inside the card's content lambda.
        ClientPhonesBlockContent(client.getAllPhones(), client, adding, onCall, onViber, onSms, delTarget)()
    }
    // The add dialog draws while adding is true and closes once adding is set back to false.
    if (adding.value) ClientPhoneAddDialog(newPhone, adding, onAdd)
    // A blank delTarget means no pending delete; confirming passes the number to onDel, and every
    // exit clears delTarget, which closes the dialog.
    if (delTarget.value.isNotBlank()) AlertDialog(
        onDismissRequest = { delTarget.value = "" },
        confirmButton = { TextButton(onClick = { onDel(delTarget.value); delTarget.value = "" }) { Text("Видалити") } },
        dismissButton = { TextButton(onClick = { delTarget.value = "" }) { Text("Залишити") } },
        title = { Text("Видалити номер ${uiPhone(delTarget.value)}?") },
    )
}

@Composable
private fun ClientPhoneAddDialog(newPhone: MutableState<String>, adding: MutableState<Boolean>, onAdd: (String) -> Unit) {
    // phone reads and writes newPhone directly, so the text typed here is the same state the
    // confirm button receives.
    var phone by newPhone
    AlertDialog(
        onDismissRequest = { adding.value = false },
        confirmButton = { ClientPhonesAddButton(newPhone, adding, onAdd)() },
        dismissButton = { TextButton(onClick = { adding.value = false }) { Text("Скасувати") } },
        title = { Text("Новий номер") },
        text = { Column { OutlinedTextField(phone, { phone = it }, label = { Text("Телефон") }, singleLine = true) } },
    )
}
