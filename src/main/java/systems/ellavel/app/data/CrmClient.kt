/*
 * Holds one client card as a serializable data class, whose helper merges the primary and extra
 * phone numbers into one list.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding input that lacks a key yields that default, such as
 * status "new" or source "other", while files alone defaults to null rather than an empty list. In
 * getAllPhones, phone " 123 " with phones ["123", " ", "456"] gives ["123", "456"]: trimming makes
 * the duplicates equal, the blank entry is dropped, and distinct keeps the first occurrence, so
 * the primary phone stays first.
 */
@Serializable
data class CrmClient(
    val id: String = "",
    val resp: String = "",
    val name: String = "",
    val phone: String = "",       // primary phone
    val service: String = "",
    val price: Double = 0.0,
    val prepaid: Double = 0.0,
    val has_deal: Boolean = false,
    val mgr_visible: Boolean = true,
    val archived: Boolean = false,
    val status: String = "new",
    val pay: String = "",
    val cancel_reason: String = "",
    val temp: String = "",
    val source: String = "other",
    val platform: String = "",
    val notes: String = "", val notes_log: List<CrmNote> = emptyList(), val next_call: String = "",
    val date_added: String = "", val ts: Long = 0,
    // Recurring orders
    val sub_active: Boolean = false, val sub_amount: Double = 0.0, val sub_day: Int = 1,
    val sub_notify: Boolean = false, val sub_channel: String = "viber",
    val sub_period: Int = 1,
    val files: List<FileAttachment>? = null,
    val phones: List<String> = emptyList(),      // other numbers besides `phone`
    val merged_ids: List<String> = emptyList(),  // ids of cards merged into this one
    val work_tag: String = "",
    // AI card
    val ai_temp: Int = 0, val ai_summary: String = "", val ai_summary_prev: String = "", val ai_status: String = "",
    val ai_status_why: String = "", val ai_next: String = "", val ai_next_note: String = "",
    val ai_n: Int = 0, val ai_ts: Long = 0L, val ai_err: String = "", val ai_mode: String = ""
) {
    /** All the client's phones: the primary + the extra ones, trimmed, non-blank, unique. */
    fun getAllPhones(): List<String> =
        (listOf(phone) + phones).map { it.trim() }.filter { it.isNotBlank() }.distinct()
}
