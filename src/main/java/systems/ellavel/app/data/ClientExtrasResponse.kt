package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a reply missing keys, such as an error alone, still decodes.
 */
@Serializable
data class ClientExtrasResponse(
    val ok: Boolean = false,
    val calls: List<ExtraCall> = emptyList(),
    val moves: List<ExtraMove> = emptyList(),
    val next_pay: ExtraNextPay? = null,
)
