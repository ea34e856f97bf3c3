/*
 * Keeps the reminder list for one client and sends create, cancel and delete to the reminders
 * repository, repeating each success in the local ReminderScheduler. Every successful change calls
 * load again, which records currentCrm so a late reply for another client is ignored. The loading
 * and saving flags are Compose state for the UI to observe.
 */
package systems.ellavel.app.ui

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import systems.ellavel.app.ReminderScheduler
import systems.ellavel.app.data.Reminder
import systems.ellavel.app.data.ReminderSaveRequest
import systems.ellavel.app.data.ServiceLocator

class RemindersViewModel(app: Application) : AndroidViewModel(app) {
	var reminders by mutableStateOf<List<Reminder>>(emptyList())
		private set
	var loading by mutableStateOf(false)
		private set
	var saving by mutableStateOf(false)
		private set

	/**
	 * Set only by load with a non-blank id; cancel and delete reload whatever id it holds.
	 */
	private var currentCrm: String = ""

	fun load(crmId: String) {
		if (crmId.isBlank()) {
			reminders = emptyList()
			return
		}
		currentCrm = crmId
		viewModelScope.launch {
			loading = true
			// A reply for a client that is no longer open is dropped.
			ServiceLocator.remindersRepository.list(crmId).let { if (crmId == currentCrm) reminders = it }
			loading = false
		}
	}

	fun create(
		crmId: String,
		clientName: String,
		phone: String,
		reminderAt: Long,
		text: String,
		channel: String,
		autoSend: Boolean,
		onResult: (Boolean) -> Unit
	) {
		// A call made while a save is running, or with a time of zero or below, reports false at
		// once and never reaches the repository.
		if (saving || reminderAt <= 0L) {
			onResult(false)
			return
		}
		// Auto-send survives only for viber and sms, so autoSend true with any other channel is
		// saved as false.
		val effectiveAutoSend = autoSend && (channel == "viber" || channel == "sms")
		viewModelScope.launch {
			saving = true
			val r = ServiceLocator.remindersRepository.save(
				ReminderSaveRequest(
					crm_id = crmId,
					client_name = clientName,
					phone = phone,
					reminder_at = reminderAt,
					text = text.trim(),
					channel = channel,
					auto_send = effectiveAutoSend
				)
			)
			// The local schedule uses the id the server returned, which cancel and delete later
			// pass to ReminderScheduler.cancel.
			if (r.ok) {
				// Локально запланувати нагадування
				ReminderScheduler.schedule(
					getApplication(),
					Reminder(
						id = r.id,
						crm_id = crmId,
						client_name = clientName,
						phone = phone,
						reminder_at = reminderAt,
						text = text.trim(),
						channel = channel,
						status = "scheduled"
					)
				)
				load(crmId)
			}
			// saving is cleared and onResult runs whether or not the save succeeded.
			saving = false
			onResult(r.ok)
		}
	}

	fun cancel(id: String) {
		viewModelScope.launch {
			val ok = ServiceLocator.remindersRepository.cancel(id)
			if (ok) {
				// The local reminder is removed only after the server reports success.
				ReminderScheduler.cancel(getApplication(), id)
				load(currentCrm)
			}
		}
	}

	fun delete(id: String) {
		viewModelScope.launch {
			val ok = ServiceLocator.remindersRepository.delete(id)
			if (ok) {
				ReminderScheduler.cancel(getApplication(), id)
				load(currentCrm)
			}
		}
	}
}
