/*
 * Holds a serializable response with a success flag, error text, metadata, a directory, server
 * files, base details and optional export and pending records.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization fills any absent key, and pp_export and
 * pending stay null when missing.
 */
@Serializable
data class PartiesStatsResponse(
    val ok: Boolean = false,
    val error: String = "",
    val meta: PartiesMeta = PartiesMeta(),
    val in_dir: String = "",
    val files: List<PartyServerFile> = emptyList(),
    val has_base: Boolean = false,
    val base_size: Long = 0,
    val pp_export: PpExportInfo? = null,
    val pending: PartyPending? = null,
)
