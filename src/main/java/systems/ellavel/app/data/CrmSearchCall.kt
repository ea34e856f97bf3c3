/*
 * Runs a CRM search and returns its items, or an empty list for too-short queries, thrown
 * exceptions, a reply with ok false, or missing items.
 */
package systems.ellavel.app.data

import kotlinx.coroutines.CoroutineScope

internal class CrmSearchCall(
    private val q: String,
    private val repository: CrmRepository,
) : suspend (CoroutineScope) -> List<CrmSearchItem> {
    override suspend fun invoke(scope: CoroutineScope): List<CrmSearchItem> {
        val trimmed = q.trim()
        val digits = trimmed.filter { c -> c.isDigit() }
        // A query under two characters after trimming returns empty without a request, so " 7 "
        // trims to "7" and is skipped.
        if (trimmed.length < 2 && digits.length < 3) return emptyList()
        val body = runCatching { repository.api.crmSearch(trimmed) }.getOrNull() ?: return emptyList()
        if (!body.ok) return emptyList()
        return body.items.orEmpty()
    }
}
