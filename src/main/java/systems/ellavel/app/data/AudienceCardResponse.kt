/*
 * Serializable response bundling a status flag, error text, nested AudienceCrm and AudienceCalls
 * records, and a list of AudienceRun.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so absent keys still decode, and ok stays false unless the payload
 * sets it.
 */
@Serializable
data class AudienceCardResponse(
    val ok: Boolean = false,
    val error: String = "",
    val crm: AudienceCrm = AudienceCrm(),
    val calls: AudienceCalls = AudienceCalls(),
    val runs: List<AudienceRun> = emptyList(),
)
