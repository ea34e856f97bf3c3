package systems.ellavel.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads leads and edits their comment and temperature through [ApiService].
 */
class LeadsRepository(private val api: ApiService) {

    /**
     * Unlike the setters, errors from leadsList propagate to the caller; only records is returned,
     * ok is ignored.
     */
    suspend fun list(): List<LeadFull> = withContext(Dispatchers.IO) {
        api.leadsList().records
    }

    /** Saves the free-text comment for a lead; false on any failure. */
    suspend fun setComment(ts: String, text: String): Boolean =
        withContext(Dispatchers.IO) {
            try {
                // Comment and temperature share saveComment; field selects which value the request
                // carries.
                api.saveComment(CommentRequest(ts = ts, field = "comment", text = text)).ok
            } catch (e: Throwable) {
                // Catching Throwable also swallows coroutine cancellation, reporting it as false.
                false
            }
        }

    /** Sets the lead's temperature; false on any failure. */
    suspend fun setTemp(ts: String, temp: String): Boolean =
        withContext(Dispatchers.IO) {
            try {
                api.saveComment(
                    CommentRequest(ts = ts, field = "temp", temp = temp),
                ).ok
            } catch (e: Throwable) {
                false
            }
        }
}
