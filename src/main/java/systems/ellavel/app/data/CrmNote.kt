package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * A note of the card's log; a note without an author, or marked system, was written by the server.
 */
@Serializable
data class CrmNote(
    val id: String = "",
    val ts: Long = 0L,
    val by: String = "",
    val text: String = "",
    val system: Boolean = false,
) {
    val isSystem: Boolean get() = system || by.isBlank()
    val author: String get() = by.ifBlank { "Система" }
}
