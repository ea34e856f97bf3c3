/*
 * Models one call's analysis as a serializable record of text fields, an integer score and two
 * string lists.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class CallAnalysis(
    val summary: String = "",
    val score: Int = 0,
    val score_why: String = "",
    val money: String = "",
    val suppliers: List<String> = emptyList(),
    val services: List<String> = emptyList(),
    val questions: String = "",
    val next_contact: String = "",
    val next_contact_note: String = "",
    val client_name: String = "",
) {
    companion object
}
