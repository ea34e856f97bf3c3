/*
 * Serializable payload naming one campaign template by id, with action defaulting to delete.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class CampaignTemplateDeleteRequest(
    val action: String = "delete",
    val id: String,
)
