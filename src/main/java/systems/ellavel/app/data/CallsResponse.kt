package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/** Відповідь зі списком дзвінків. */
@Serializable
data class CallsResponse(
    val ok: Boolean = false,
    val title: String = "",
    val records: List<CallRecord> = emptyList(),
)
