package systems.ellavel.app.data

import kotlinx.coroutines.CoroutineScope

/** Links a chat's phone to a CRM card under the given name: finds the card or creates it. */
internal class CrmSignClientCall(
    private val name: String,
    private val repository: CrmRepository,
    private val phone: String,
    private val source: String,
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean =
        repository.findOrCreate(phone, name, source).ok
}
