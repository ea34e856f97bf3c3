/*
 * Renders the CRM detail pane for the selected client, or a centered hint when no client is
 * selected. A holder class captures the client, the view model, an Android context, two shared
 * mutable states and several navigation callbacks. Calling the instance as a composable wires each
 * detail action either to a view-model call keyed by the client's id or to one of the captured
 * callbacks. Results coming back from the view model update the shared selection state or show a
 * toast.
 */
package systems.ellavel.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import systems.ellavel.app.data.CrmClient
import systems.ellavel.app.ui.CrmViewModel

/**
 * Every action lambda captures selectedClient as it was passed to the constructor, so all actions
 * apply to that client.
 */
internal class CrmSelectedClientContent(
	private val selectedClient: CrmClient?,
	private val vm: CrmViewModel,
	private val context: Context,
	private val createDeal: (CrmClient) -> Unit,
	private val openViber: (CrmClient) -> Unit,
	private val addPhone: (CrmClient, String) -> Unit,
	private val delPhone: (CrmClient, String) -> Unit,
	private val openViberPhone: (String) -> Unit,
	private val onOpenTelegram: (String) -> Unit,
	private val openClientDeals: (CrmClient) -> Unit,
	private val selectedId: MutableState<String?>,
	private val form: MutableState<CrmClient?>
) {
	/**
	 * The invoke operator lets an instance be called like a composable function, for example
	 * content().
	 */
	@Composable
	operator fun invoke() {
		// With a null selection only the hint is shown, and no view-model calls are made.
		if (selectedClient == null) {
			Box(
				modifier = Modifier.fillMaxSize(),
				contentAlignment = Alignment.Center
			) {
				Text("Оберіть клієнта зі списку", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
			}
		} else {
			// Duplicates are recomputed on each composition. After they are deleted, selection
			// moves to the record the view model reports as kept, and it stays unchanged when that
			// record is null.
			ClientDetailContent(
				client = selectedClient,
				modifier = Modifier.fillMaxSize(),
				duplicates = vm.duplicates(selectedClient),
				onDeleteDuplicates = {
					vm.deleteDuplicates(selectedClient) { kept ->
						if (kept != null) selectedId.value = kept.id
					}
				},
				onEdit = { form.value = selectedClient },
				onSetStatus = { s: String, r: String, cb: (Boolean, String) -> Unit ->
					vm.setStatus(selectedClient.id, s, r) { ok, err ->
						if (!ok) Toast.makeText(context, err.ifBlank { "Не вдалося змінити статус" }, Toast.LENGTH_LONG).show()
						// The caller's callback runs on both success and failure. A blank error is
						// replaced only in the toast, and cb still receives the raw err.
						cb(ok, err)
					}
				},
				onSetPay = { p: String ->
					vm.setPay(selectedClient.id, p) { ok, err ->
						if (!ok) Toast.makeText(context, err.ifBlank { "Не вдалося змінити оплату" }, Toast.LENGTH_LONG).show()
					}
				},
				onQuickTemp = { t: String -> vm.quickTemp(selectedClient.id, t) },
				onDelete = {
					vm.delete(selectedClient.id) { selectedId.value = null }
				},
				onCreateDeal = { createDeal(selectedClient) },
				onOpenViber = { openViber(selectedClient) },
				onArchive = {
					val next = !selectedClient.archived
					vm.setArchived(selectedClient.id, next) { ok ->
						Toast.makeText(
							context,
							if (!ok) "Не вдалося виконати дію"
							else if (next) "Клієнта переміщено в архів"
							else "Клієнта повернуто з архіву",
							Toast.LENGTH_SHORT,
						).show()
						// A successful archive or restore clears the selection, while a failure
						// leaves the client selected.
						if (ok) selectedId.value = null
					}
				},
				onAiAcceptStatus = { st -> vm.aiAcceptStatus(selectedClient.id, st) },
				onAiAcceptNextCall = { raw -> vm.aiAcceptNextCall(selectedClient.id, raw) },
				onSetWorkTag = { tag -> vm.setWorkTag(selectedClient.id, tag) },
				onAddPhone = { p: String -> addPhone(selectedClient, p) },
				onDelPhone = { p: String -> delPhone(selectedClient, p) },
				onCall = openViberPhone,
				onOpenTelegram = onOpenTelegram,
				onAddDeal = { openClientDeals(selectedClient) },
				onRefresh = { vm.refresh() }
			)
		}
	}
}
