package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * One page of parties (`limit`/`offset`) plus the filter facets. `kvedname`
 * maps KVED code → name.
 */
@Serializable
data class PartiesListResponse(
    val ok: Boolean = false,
    val error: String = "",
    val total: Int = 0,
    val rows: List<PartyRow> = emptyList(),
    val facets: PartyFacets = PartyFacets(),
    val kvedname: Map<String, String> = emptyMap(),
    val limit: Int = 0,
    val offset: Int = 0,
)
