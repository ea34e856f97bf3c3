package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/** Одна строка фида CRM. Имена полей — как в сериализованных данных. */
@Serializable
data class CrmFeedRow(
    val phone: String = "",
    val crm_id: String = "",
    val name: String = "",
    val status: String = "",
    val temp: String = "",
    val pay: String = "",
    val cancel_reason: String = "",
    val source: String = "",
    val next_call: String = "",
    val next_rem: Long = 0,
    val last_ts: Long = 0,
    val last_ch: String = "",
    val last_text: String = "",
    val in_ts: Long = 0,
    val in_ch: String = "",
    val in_text: String = "",
    val out_ts: Long = 0,
    val wait: Long = 0,
    val overdue: Long = 0,
    val lead_src: String = "",
    val lead_info: String = "",
    val lead_at: Long = 0,
    val unread: Int = 0,
    val d_sum: Double = 0.0,
    val d_paid: Double = 0.0,
    val deal_id: String = "",
    val deal_n: Int = 0,
    val resp: String = "",
    val ai_temp: Int = -1,          // -1 — оценки нет
    val ai_sum: String = "",
    val tr_n: Int = 0,
    val work_tag: String = "",
    val bl: Boolean = false,
    val why: List<String> = emptyList(),
    val unhandled: Boolean = false,
    val today: Boolean = false,
    val nonext: Boolean = false,
) {
    /** Ключ строки: crm_id либо, если он пуст, ключ по телефону. */
    val rowKey: String get() = if (crm_id.isBlank()) "ph_$phone" else crm_id
}
