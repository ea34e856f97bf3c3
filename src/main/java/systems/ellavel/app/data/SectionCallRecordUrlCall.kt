package systems.ellavel.app.data

import kotlinx.coroutines.CoroutineScope

/**
 * Asks the server for the recording URL of a call by its id, or null when the id is blank,
 * the request fails, the response is not ok or it carries no URL.
 */
internal class SectionCallRecordUrlCall(
    private val id: String,
    private val repository: SectionRepository,
) : suspend (CoroutineScope) -> String? {

    override suspend fun invoke(scope: CoroutineScope): String? {
        // Checked before any request, so a blank id makes no network call.
        if (id.isBlank()) return null
        val response = try {
            repository.api.callRecord(id)
        } catch (e: Throwable) {
            // Any throwable, cancellation included, becomes null here, so a failed request reads
            // the same as a missing recording.
            null
        }
        // A false ok gives null even when the response carries a URL.
        if (response == null || !response.ok) return null
        // A blank URL counts as no URL.
        return response.url?.takeIf { it.isNotBlank() }
    }
}
