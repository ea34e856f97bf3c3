package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Odgovor s trenutno aktivnim pozivima.
 */
@Serializable
data class BinotelCurrentResponse(
    val ok: Boolean = false,
    val method: String = "",
    val calls: List<CurrentCall> = emptyList(),
    val error: String? = null,
    val detail: String? = null,
)
