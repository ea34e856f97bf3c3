package systems.ellavel.app.data

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Titles for KANBAN stage columns. */
val KANBAN_STATUSES: List<Pair<String, String>> =
    CRM_STATUS_KEYS.map { it to crmStatusTitle(it) }

/** Maps a feed channel key to its emoji icon. */
fun feedChannelIcon(ch: String): String = when (ch) {
    "telegram" -> "✈️"
    "viber" -> "💬"
    "rem" -> "🔔"
    "call" -> "📞"
    "chat" -> "🌐"
    "lead" -> "📥"
    "deal" -> "🤝"
    "bot" -> "🤖"
    "crm" -> "🗂"
    else -> "•"
}

/** Overdue badge; [ts] is in seconds, non-positive values give an empty string. */
fun feedOverdueText(ts: Long): String {
    if (ts <= 0) return ""
    // A new formatter is built per call, and it uses the default time zone.
    val fmt = SimpleDateFormat("dd.MM HH:mm", Locale("uk"))
    // The seconds are multiplied by 1000 because Date takes milliseconds, e.g. 1700000000 becomes
    // 1700000000000.
    return "⏰ прострочено ${fmt.format(Date(ts * 1000))}"
}
