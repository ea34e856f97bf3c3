/*
 * Runs each ApiService request on Dispatchers.IO; load, visits, calls and syncBinotel let failures
 * propagate, while currentCalls, callText, callAnalyze and callTranscribe turn any failure into an
 * unsuccessful response.
 */
package systems.ellavel.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

class SectionRepository(internal val api: ApiService) {

    /**
     * Exceptions are not caught here, so callers of this method must handle network failures
     * themselves.
     */
    suspend fun load(type: String): SectionListResponse = withContext(Dispatchers.IO) {
        api.section(type)
    }

    suspend fun visits(): VisitsResponse = withContext(Dispatchers.IO) {
        api.visits()
    }

    suspend fun calls(): CallsResponse = withContext(Dispatchers.IO) {
        api.calls()
    }

    /**
     * The block passed to withContext is a SectionCallRecordUrlCall built from the id and this
     * repository, run on the IO dispatcher.
     */
    suspend fun callRecordUrl(id: String): String? =
        withContext(Dispatchers.IO, SectionCallRecordUrlCall(id, this))

    suspend fun syncBinotel(period: String): BinotelSyncResponse = withContext(Dispatchers.IO) {
        api.binotelSync(period)
    }

    suspend fun currentCalls(): BinotelCurrentResponse = withContext(Dispatchers.IO) {
        // Unlike the methods below, this fallback uses fixed error text and ignores the
        // exception's message.
        runCatching { api.binotelCurrent() }.getOrElse { BinotelCurrentResponse(false, error = "Немає зв'язку") }
    }

    suspend fun callText(id: String): CallTextResponse = withContext(Dispatchers.IO) {
        runCatching { api.callsText(id) }.getOrElse {
            CallTextResponse(false, it.message ?: "Немає зв'язку")
        }
    }

    suspend fun callAnalyze(id: String, swap: Boolean = false): CallTextResponse = withContext(Dispatchers.IO) {
        val body = buildJsonObject {
            put("id", JsonPrimitive(id))
            // The swap key is sent only when true: id "42" with swap gives {"id":"42","swap":1},
            // otherwise {"id":"42"}.
            if (swap) put("swap", JsonPrimitive(1))
        }
        runCatching { api.callsAnalyze(body) }.getOrElse {
            CallTextResponse(false, it.message ?: "Немає зв'язку")
        }
    }

    suspend fun callTranscribe(id: String): CallTranscribeResponse = withContext(Dispatchers.IO) {
        runCatching {
            api.callsTranscribe(buildJsonObject { put("id", JsonPrimitive(id)) })
        }.getOrElse {
            CallTranscribeResponse(false, it.message ?: "Немає зв'язку")
        }
    }
}
