/*
 * Wraps the CRM endpoints of ApiService as suspend functions that each run on the IO dispatcher.
 * Most of them catch exceptions with runCatching and turn them into a fallback value, so callers
 * check the result instead of catching. The fallback is false, an empty string, null or a failed
 * response object. The exception is list, which lets errors propagate. Records from list and feed
 * pass through crmStatusNormalize and crmPayNormalize before they leave the repository. Many
 * operations hand their arguments and this repository to a call object, which withContext then
 * runs as its block.
 */
package systems.ellavel.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CrmRepository(internal val api: ApiService) {
    suspend fun list() = withContext(Dispatchers.IO) {
        // There is no runCatching here, so a network or parsing failure is thrown to the caller.
        // Each record's status is normalized together with its work_tag, and pay is normalized on
        // its own.
        api.crmList().records.map { it.copy(status = crmStatusNormalize(it.status, it.work_tag), pay = crmPayNormalize(it.pay)) }
    }
    suspend fun history(crmId: String, phone: String) = withContext(Dispatchers.IO) {
        // Yields null both when the request throws and when the response has ok false, so null
        // simply means no usable history.
        runCatching { api.clientHistory(crmId, phone) }.getOrNull()?.takeIf { it.ok }
    }
    suspend fun save(req: CrmSaveRequest) = withContext(Dispatchers.IO) {
        runCatching { api.crmSave(req).ok }.getOrDefault(false)
    }
    suspend fun saveGetId(req: CrmSaveRequest) = withContext(Dispatchers.IO) {
        // An empty string stands for failure: it is returned when ok is false or when the call
        // throws, so callers should test for emptiness rather than null.
        runCatching { api.crmSave(req).let { if (it.ok) it.id else "" } }.getOrDefault("")
    }
    /**
     * The optional fields default to empty strings, so archive and unarchive send only the action
     * name and the id.
     */
    suspend fun action(action: String, id: String, status: String = "", temp: String = "", nextCall: String = "") = withContext(Dispatchers.IO) {
        runCatching { api.crmAction(CrmActionRequest(action, id, status, temp, nextCall)).ok }.getOrDefault(false)
    }
    suspend fun archive(id: String) = action("archive", id)
    suspend fun unarchive(id: String) = action("unarchive", id)
    suspend fun subOff(id: String) = withContext(Dispatchers.IO) {
        runCatching { api.crmSubOff(CrmSubOffRequest(id = id)).ok }.getOrDefault(false)
    }
    suspend fun findOrCreate(phone: String, name: String, source: String) = withContext(Dispatchers.IO) {
        // On an exception, builds a failed response that carries the exception message, or a fixed
        // fallback text when that message is null.
        runCatching { api.crmFindOrCreate(CrmFindOrCreateRequest(phone, name, source)) }
            .getOrElse { CrmFindOrCreateResponse(false, error = it.message ?: "Помилка зв'язку") }
    }
    suspend fun findPhone(phone: String) = withContext(Dispatchers.IO) {
        // A thrown request becomes a response built from two false flags, so failure looks like a
        // negative result.
        runCatching { api.crmFindPhone(CrmFindPhoneRequest(phone = phone)) }
            .getOrElse { CrmFindPhoneResponse(false, false) }
    }
    suspend fun signClient(phone: String, name: String, source: String = "viber"): Boolean =
        withContext(Dispatchers.IO, CrmSignClientCall(name, this, phone, source))

    internal suspend fun quick(id: String, key: String, value: String): Boolean =
        withContext(Dispatchers.IO, CrmQuickCall(id, key, value, this))
    suspend fun setStatus(id: String, status: String, cancelReason: String = ""): CrmQuickResponse =
        withContext(Dispatchers.IO, CrmSetStatusCall(id, status, cancelReason, this))
    suspend fun setPay(id: String, pay: String): CrmQuickResponse =
        withContext(Dispatchers.IO, CrmSetPayCall(id, pay, this))
    /**
     * Single-field updates (temp, next_call, work_tag) go through quick, with the server field
     * name as the key.
     */
    suspend fun setTemp(id: String, temp: String) = quick(id, "temp", temp)
    suspend fun noteAdd(id: String, text: String): CrmNotesResponse =
        withContext(Dispatchers.IO, CrmNoteAddCall(id, text, this))
    suspend fun noteDel(id: String, nid: String): CrmNotesResponse =
        withContext(Dispatchers.IO, CrmNoteDelCall(id, nid, this))
    suspend fun quickNextCall(id: String, date: String) = quick(id, "next_call", date)
    suspend fun quickWorkTag(id: String, workTag: String) = quick(id, "work_tag", workTag)
    suspend fun phoneAdd(id: String, phone: String): CrmPhoneOpResponse =
        withContext(Dispatchers.IO, CrmPhoneAddCall(id, phone, this))
    suspend fun phoneDel(id: String, phone: String): CrmPhoneOpResponse =
        withContext(Dispatchers.IO, CrmPhoneDelCall(id, phone, this))
    suspend fun merge(from: String, into: String): CrmMergeResponse =
        withContext(Dispatchers.IO, CrmMergeCall(from, into, this))
    suspend fun feed() = withContext(Dispatchers.IO) {
        runCatching { api.crmFeed().let { f ->
            f.copy(rows = f.rows.map { row ->
                if (row.crm_id.isBlank()) row
                else row.copy(status = crmStatusNormalize(row.status, row.work_tag),
                    pay = crmPayNormalize(row.pay))
            })
        } }
            .getOrElse { CrmFeedResponse(false, it.apiMessage()) }
    }
    suspend fun quickMove(id: String, status: String, workTag: String? = null,
                          cancelReason: String = ""): CrmQuickResponse =
        withContext(Dispatchers.IO, CrmQuickMoveCall(id, status, cancelReason, workTag, this))
    suspend fun dups() = withContext(Dispatchers.IO) {
        runCatching { api.crmDups() }
            .getOrElse { CrmDupsResponse(false, error = it.message ?: "Немає зв'язку") }
    }

    suspend fun dupsIgnore(ids: List<String>): Boolean =
        withContext(Dispatchers.IO, CrmDupsIgnoreCall(ids, this))
    suspend fun search(q: String): List<CrmSearchItem> =
        withContext(Dispatchers.IO, CrmSearchCall(q, this))
    suspend fun stats(crmId: String): CrmStats =
        withContext(Dispatchers.IO, CrmStatsCall(crmId, this))
    suspend fun extras(crmId: String, phone: String) = withContext(Dispatchers.IO) {
        // Follows the same null-on-failure rule as history.
        runCatching { api.clientExtras(crmId, phone) }.getOrNull()?.takeIf { it.ok }
    }
}
