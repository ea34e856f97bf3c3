package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Сотрудник. Поле `role` — роль (по умолчанию `manager`).
 */
@Serializable
data class AdminUser(
    val id: String = "",
    val name: String = "",
    val login: String = "",
    val phone: String = "",
    val role: String = "manager",
    val active: Boolean = true,
    val protected: Boolean = false,
    val perms: MePerms? = null,
    // Последняя смена пароля: время и источник.
    val pass_changed_ts: Long = 0,
    val pass_changed_src: String = "",
    // Комиссия, %.
    val commission_pct: Double = 0.0,
    val sub_first_own: Boolean = false,
)
