package systems.ellavel.app.ui

import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.CrmSaveRequest
import systems.ellavel.app.data.ServiceLocator

// Save a client with duplicate-phone protection. When adding a *new* client (req.id
// blank) or changing the phone of an existing one, check whether another client
// already owns that number (by digits) — first via a server lookup
// (findPhone), then by scanning the locally loaded clients.
internal class CrmSaveWithDupCheckOp(
    private val req: CrmSaveRequest,
    private val originalPhone: String,
    private val model: CrmViewModel,
    private val onDup: (clientId: String, clientName: String) -> Unit,
    private val nextCall: String,
    private val onResult: (Boolean) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // An empty key (no digits) skips the duplicate check entirely below.
        val key = crmPhoneKey(req.phone)
        // The client's own current number (used to detect "phone unchanged").
        val ownKey = if (req.id.isBlank()) "" else crmPhoneKey(originalPhone)
        // Editing without changing the number → plain save, no check.
        if (key.isEmpty() || (req.id.isNotBlank() && key == ownKey)) {
            model.save(req, nextCall, onResult)
            return
        }
        // 1) Server lookup.
        val found = ServiceLocator.crmRepository.findPhone(req.phone)
        val dup: Pair<String, String>? = when {
            // A hit on the client being edited (same id) is not a duplicate; a blank id is also
            // ignored.
            found.found && found.id.isNotBlank() && found.id != req.id ->
                found.id to found.name
            else -> null
        } ?: run {
            // 2) Local fallback: any other loaded client with the same number.
            model.firstWithPhone(key, req.id)?.let {
                it.id to it.name
            }
        }
        if (dup != null) {
            // On a duplicate nothing is saved and onResult is not called; only onDup fires.
            onDup(dup.first, dup.second)
        } else {
            model.save(req, nextCall, onResult)
        }
    }
}
