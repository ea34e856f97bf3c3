/*
 * Confirm button of the phone-clash dialog, built as a composable function object. A tap closes
 * the dialog at once, then fetches the other card by id and shows it in the pane when wide or in
 * detailSheet when narrow. If the fetch yields null, the dialog is already gone and nothing opens.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import systems.ellavel.app.data.CrmClient
import systems.ellavel.app.ui.CrmViewModel

/** Відкрити існуючу картку, що вже має цей номер. */
internal class CrmScreenOpenClashCardButton(
    private val vm: CrmViewModel,
    private val otherId: String,
    private val wide: Boolean,
    private val phoneClash: MutableState<Pair<String, String>?>,
    private val selectedId: MutableState<String?>,
    private val detailSheet: MutableState<CrmClient?>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        TextButton(onClick = {
            phoneClash.value = null
            vm.openById(otherId) { found ->
                if (found != null) {
                    // Широкий екран — картка в панелі, вузький — у sheet.
                    if (wide) selectedId.value = found.id else detailSheet.value = found
                }
            }
        }) { Text("Відкрити ту картку") }
    }
}
