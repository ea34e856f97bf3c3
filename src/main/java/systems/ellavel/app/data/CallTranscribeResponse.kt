package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/** Відповідь на запит транскрибування дзвінка. */
@Serializable
data class CallTranscribeResponse(
    val ok: Boolean = false,
    val error: String = "",
    val chars: Int = 0,
    val analyzed: Boolean = false,
    val already: Boolean = false,
)
