/*
 * Holds one serializable message; every field has a default, so input that omits a field still
 * decodes.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/** A single message. */
@Serializable
data class TgMessage(
    val mid: Long = 0,
    val ts: Long = 0,
    val direction: String = "in",  // "in" | "out"
    val text: String = "",
    val att: TgAttachment? = null,
) {
    /**
     * Exact, case-sensitive match, so any other direction value, including "in", yields false.
     */
    val isOut: Boolean get() = direction == "out"
}
