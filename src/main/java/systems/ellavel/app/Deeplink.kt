package systems.ellavel.app

import android.content.Intent
import android.net.Uri

/** Назначение нажатия по уведомлению (URL с сервера). */
sealed interface Deeplink {
    data object TeamChat : Deeplink
    data object Leads : Deeplink
    /**
     * The key may be empty, since a telegram link without a key still yields this.
     */
    data class Telegram(val key: String) : Deeplink
    data class Viber(val phone: String) : Deeplink
    data class SiteChat(val visitorId: String) : Deeplink
    data class Crm(val id: String) : Deeplink
    /** /chats или неизвестный deep-link на этой же вкладке — просто открыть чаты. */
    data object ChatsFallback : Deeplink
    /** Обновление приложения. */
    data object AppUpdate : Deeplink
}

/** Query-параметр, помечающий ссылку на обновление приложения. */
const val APP_UPDATE_MARK = "appupdate"

/** Ключ extra интента с URL диплинка. */
const val EXTRA_DEEPLINK_URL = "deeplink_url"

/** Достаёт Deeplink из интента: extra deeplink_url → extra url → data интента. */
fun parseDeeplink(intent: Intent?): Deeplink? {
    if (intent == null) return null
    // The kind extra is checked before any URL, so an app_update intent wins over whatever link it
    // also carries.
    if (intent.getStringExtra("kind") == "app_update") return Deeplink.AppUpdate
    val url = intent.getStringExtra(EXTRA_DEEPLINK_URL)
        ?: intent.getStringExtra("url")
        ?: intent.data?.toString()
    return parseDeeplinkUrl(url)
}

/** URL с сервера → Deeplink. Принимает и абсолютный (https://…), и относительный (/chats?tab=x). */
fun parseDeeplinkUrl(url: String?): Deeplink? {
    val raw = url?.takeIf { it.isNotBlank() } ?: return null
    val parsed = runCatching {
        // Uri.parse не терпит голый «/chats?…» — даём базу, тогда query/path читаются как есть.
        Uri.parse(if (raw.startsWith("http", ignoreCase = true)) raw else "http://local$raw")
    }.getOrNull() ?: return Deeplink.ChatsFallback

    // teamchat=1 is checked before appupdate and tab, so it wins when several are present.
    if (parsed.getQueryParameter("teamchat") == "1") return Deeplink.TeamChat
    if (parsed.getQueryParameter(APP_UPDATE_MARK) == "1") return Deeplink.AppUpdate
    // A crm link without an id gives null, while viber and sitechat links without their id fall
    // back to chats.
    return when (parsed.getQueryParameter("tab")) {
        "telegram" -> Deeplink.Telegram(parsed.getQueryParameter("key").orEmpty())
        "viber" -> parsed.getQueryParameter("phone")?.takeIf { it.isNotBlank() }?.let { Deeplink.Viber(it) }
            ?: Deeplink.ChatsFallback
        "sitechat" -> parsed.getQueryParameter("vid")?.takeIf { it.isNotBlank() }?.let { Deeplink.SiteChat(it) }
            ?: Deeplink.ChatsFallback
        "crm" -> parsed.getQueryParameter("id")?.takeIf { it.isNotBlank() }?.let { Deeplink.Crm(it) }
        "leads" -> Deeplink.Leads
        else -> null // /chats или без раздела
    }
}

/** Стабильный id уведомления по thread-ключу. */
fun viberNotifId(phone: String) = "viber:$phone".hashCode()
fun siteChatNotifId(visitorId: String) = "site_chat:$visitorId".hashCode()
/**
 * The channel prefix keeps the same key in different channels on different ids. String hashCode is
 * deterministic across runs.
 */
fun telegramNotifId(key: String) = "telegram:$key".hashCode()

/** Стабильный id уведомления для URL диплинка. */
fun notificationIdForUrl(url: String?): Int? = when (val d = parseDeeplinkUrl(url)) {
    is Deeplink.Viber -> viberNotifId(d.phone)
    is Deeplink.SiteChat -> siteChatNotifId(d.visitorId)
    is Deeplink.Telegram -> d.key.takeIf { it.isNotBlank() }?.let { telegramNotifId(it) }
    else -> null // у остальных диплинков нет отдельного id
}
