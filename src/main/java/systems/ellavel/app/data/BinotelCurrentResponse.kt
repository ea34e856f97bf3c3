package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Response with the calls active right now.
 */
@Serializable
data class BinotelCurrentResponse(
    val ok: Boolean = false,
    val method: String = "",
    val calls: List<CurrentCall> = emptyList(),
    val error: String? = null,
    val detail: String? = null,
)
