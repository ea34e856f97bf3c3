/*
 * Holds one lead record as a plain serializable data class.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization decodes input with missing keys;
 * contact_at is the only non-string field.
 */
@Serializable
data class LeadFull(
    val ts: String = "",
    val date: String = "",
    val time: String = "",
    val name: String = "",
    val phone: String = "",
    val source: String = "",
    val src_key: String = "",
    val lang: String = "",
    val device: String = "",
    val comment: String = "",
    val temp: String = "",
    val contact_at: Long = 0,
    val contact_by: String = "",
    val page_label: String = ""
)
