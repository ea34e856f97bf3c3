package systems.ellavel.app.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Every field has a default so a reply missing keys, such as an error with no dialogs, still
 * parses.
 */
@Serializable
data class TgListResponse(
    val ok: Boolean = false,
    val error: String = "",
    val dialogs: List<TgDialog> = emptyList(),
    val counts: TgCounts = TgCounts(),
    val worker: TgWorker = TgWorker(),
    // Kept as raw JSON elements; counts are read through jsonCount().
    val fails: JsonElement? = null,
    val fails_open: JsonElement? = null,
) {
    /**
     * Counts only fails_open; a missing fails_open counts as zero.
     */
    val failsOpenCount: Int get() = fails_open.jsonCount()
}
