/*
 * Holds one failure record whose fields all default, so absent JSON keys still decode, and picks
 * display text from whichever fields are filled.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

@Serializable
data class TgFail(
    val g: JsonElement? = null,
    val ts: Long = 0,
    val phone: String = "",
    val name: String = "",
    val text: String = "",
    val reason: String = "",
    val error: String = "",
    val n: Int = 0,
    val username: String = "",
    val by: String = "",
    val status: String = "",
    val crm_id: String = "",
    val crm_name: String = "",
    val key: String = "",
) {
    /**
     * Only a primitive g yields its content; an object, array or missing g gives an empty string.
     */
    val gKey: String get() = (g as? JsonPrimitive)?.content ?: ""
    /**
     * Takes the first non-blank of crm_name, name, phone and key; with the first two blank and
     * phone "123", it returns "123".
     */
    val title: String get() = crm_name.ifBlank { name }.ifBlank { phone }.ifBlank { key }
    val reasonText: String get() = reason.ifBlank { error }
}
