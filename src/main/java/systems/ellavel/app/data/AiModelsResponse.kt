/*
 * Decoded AI model listing; defaults let responses missing any key still deserialize.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class AiModelsResponse(
    val ok: Boolean = false,
    val default: String = "",
    val models: List<AiModel> = emptyList(),
)
