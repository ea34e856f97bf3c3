package systems.ellavel.app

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
