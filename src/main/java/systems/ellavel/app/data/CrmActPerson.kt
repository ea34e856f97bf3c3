/*
 * Holds one person's CRM activity record; every property has a default, so kotlinx.serialization
 * fills missing keys with empty or zero values.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/** Один человек в активности CRM. */
@Serializable
data class CrmActPerson(
    val tail: String = "",
    val phone: String = "",
    val name: String = "",
    val crm_id: String = "",
    val status: String = "",
    val temp: String = "",
    val last: Long = 0L,
    val n: Int = 0,
    val ev: List<CrmActEvent> = emptyList(),
    // входящее: время, текст, канал
    val in_ts: Long = 0L,
    val in_text: String = "",
    val in_ch: String = "",
) {
    /**
     * Returns the first non-blank of tail, crm_id and phone; when all three are blank, phone is
     * returned as it is.
     */
    val key: String
        get() = tail.ifBlank { crm_id.ifBlank { phone } }
}
