package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Call text response. `analysis` is null when the response carries none.
 */
@Serializable
data class CallTextResponse(
    val ok: Boolean = false,
    val error: String = "",
    val id: String = "",
    val phone: String = "",
    val text: String = "",
    val model: String = "",
    val ts: Long = 0,
    val src: String = "",
    val analysis: CallAnalysis? = null,
    val analysis_model: String = "",
    val analysis_ts: Long = 0,
    val mgr_speaker: Int = 0,
)
