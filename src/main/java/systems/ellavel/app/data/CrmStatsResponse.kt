/*
 * Serializable reply carrying optional CRM stats; missing fields fall back to defaults.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class CrmStatsResponse(
    val ok: Boolean = false,
    val stats: CrmStats? = null,
    val error: String = ""
)
