package systems.ellavel.app

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import kotlinx.coroutines.launch
import systems.ellavel.app.data.Reminder
import systems.ellavel.app.data.ServiceLocator

/** Local alarms for reminders: at a reminder's time ReminderReceiver posts its notification. */
object ReminderScheduler {
    private fun alarms(context: Context) = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    /** One alarm per reminder id: a new schedule of the same id replaces the old alarm. */
    private fun alarm(context: Context, id: String, reminder: Reminder? = null): PendingIntent {
        val intent = Intent(context, ReminderReceiver::class.java).setData(Uri.fromParts("reminder", id, null))
        reminder?.let {
            intent.putExtra("title", it.client_name.ifBlank { "Нагадування" }).putExtra("text", it.text).putExtra("crm_id", it.crm_id)
        }
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    /** Sets the alarm at the reminder's time (epoch seconds); only a scheduled reminder rings. */
    fun schedule(context: Context, reminder: Reminder) {
        if (reminder.status != "scheduled" || reminder.id.isBlank()) return
        alarms(context).setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, reminder.reminder_at * 1000, alarm(context, reminder.id, reminder))
    }

    fun cancel(context: Context, id: String) {
        alarms(context).cancel(alarm(context, id))
    }
}

/** A reminder's alarm: posts its notification, which opens the client's card, and tells the server it rang. */
class ReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val id = intent.data?.schemeSpecificPart.orEmpty()
        val crmId = intent.getStringExtra("crm_id").orEmpty()
        EllavelNotifications.show(
            context, intent.getStringExtra("title") ?: "Нагадування", intent.getStringExtra("text").orEmpty(),
            crmId.takeIf { it.isNotBlank() }?.let { "/?tab=crm&id=$it" }, "reminder",
        )
        val pending = goAsync()
        ServiceLocator.appScope.launch {
            ServiceLocator.remindersRepository.notified(id)
            pending.finish()
        }
    }
}
