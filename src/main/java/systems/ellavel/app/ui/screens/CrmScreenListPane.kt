/*
 * Wraps CrmListPane as a composable function object bound to the CRM screen's state holders. Each
 * invocation reads selectedId and crmView, and the pane's callbacks write back to the screen
 * state. Selecting stores the client's id, adding sets form to an empty CrmClient, the duplicates
 * action raises dupsWizard, and the view switch stores the new view key.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import systems.ellavel.app.data.CrmClient
import systems.ellavel.app.data.CrmFeedRow
import systems.ellavel.app.ui.CrmViewModel

/** Панель списку клієнтів, прив'язана до стану екрана CRM. */
internal class CrmScreenListPane(
    private val vm: CrmViewModel,
    private val openFeedRow: (CrmFeedRow) -> Unit,
    private val openDeal: (String) -> Unit,
    private val openViberPhone: (String) -> Unit,
    private val selectedId: MutableState<String?>,
    private val form: MutableState<CrmClient?>,
    private val dupsWizard: MutableState<Boolean>,
    private val crmView: MutableState<String>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        CrmListPane(
            vm,
            selectedId.value,
            { selectedId.value = it.id },
            // Порожня картка — форма нового клієнта.
            { form.value = CrmClient() },
            { dupsWizard.value = true },
            crmView.value,
            { crmView.value = it },
            openFeedRow,
            openDeal,
            openViberPhone,
        )
    }
}
