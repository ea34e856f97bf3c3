package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Metadata for parties (counts per field).
 */
@Serializable
data class PartiesMeta(
    val total: Int = 0,
    val active: Int = 0,
    val closed: Int = 0,
    val with_phone: Int = 0,
    val kved: Map<String, Int> = emptyMap(),
    val kvedname: Map<String, String> = emptyMap(),
    val sphere: Map<String, Int> = emptyMap(),
    val region: Map<String, Int> = emptyMap(),
    val city: Map<String, Int> = emptyMap(),
    val src: Map<String, Int> = emptyMap(),
    val idx_ver: Int = 0,
    val ts: Long = 0,
    val imports: List<PartyImportLog> = emptyList()
)
