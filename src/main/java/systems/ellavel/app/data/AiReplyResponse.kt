/*
 * Decoded AI reply; missing keys fall back to defaults, and usage stays null when absent.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class AiReplyResponse(
    val ok: Boolean = false,
    val error: String = "",
    val summary: String = "",
    val category: String = "",
    val variants: List<AiVariant> = emptyList(),
    val usage: AiUsage? = null,
)
