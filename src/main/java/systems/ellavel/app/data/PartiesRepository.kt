package systems.ellavel.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Data layer for the parties screens.
 *
 * Every method returns the typed response and never throws: on any failure it returns
 * the `ok=false` variant of that response carrying the error message, so the screen can
 * show an inline error instead of crashing.
 *
 * Threading: I/O inside `withContext(Dispatchers.IO)`.
 */
class PartiesRepository(private val api: ApiService) {

    /**
     * Builds a compact filter body from [PartiesFilter]; unset fields are omitted from the request.
     */
    private fun filterJson(f: PartiesFilter): JsonObject = buildJsonObject {
        // isNotBlank drops whitespace-only text as well as empty text, so "  " sends no "q" key
        // rather than a blank search.
        if (f.q.isNotBlank()) put("q", f.q)
        if (f.status.isNotBlank()) put("status", f.status)
        if (f.city.isNotBlank()) put("city", f.city)
        // Each list is sent as a JSON array of strings in the given order; duplicates are passed
        // through unchanged.
        if (f.region.isNotEmpty()) put("region", JsonArray(f.region.map { JsonPrimitive(it) }))
        if (f.sphere.isNotEmpty()) put("sphere", JsonArray(f.sphere.map { JsonPrimitive(it) }))
        if (f.kved.isNotEmpty()) put("kved", JsonArray(f.kved.map { JsonPrimitive(it) }))
        // Boolean flags are sent only when true; false and absent look the same to the server.
        if (f.kvedAdd) put("kved_add", true)
        if (f.src.isNotBlank()) put("src", f.src)
        // Empty → field omitted entirely.
        if (f.need.isNotEmpty()) put("need", f.need)
        // 0 = not set → omitted.
        if (f.ryFrom > 0) put("ry_from", f.ryFrom)
        if (f.ryTo > 0) put("ry_to", f.ryTo)
        // Minimum thresholds; 0 = not set → omitted.
        if (f.revMin > 0) put("rev_min", f.revMin)
        if (f.prodMin > 0) put("prod_min", f.prodMin)
        if (f.posMin > 0) put("pos_min", f.posMin)
        if (f.mpctMin > 0) put("mpct_min", f.mpctMin)
        if (f.fresh) put("fresh", true)
        if (f.noCrm) put("no_crm", true)
        if (f.inCrm) put("in_crm", true)
        if (f.sort.isNotBlank()) put("sort", f.sort)
    }

    /** Base stats. */
    suspend fun stats(): PartiesStatsResponse = withContext(Dispatchers.IO) {
        try {
            api.partiesStats(buildJsonObject { put("action", "stats") })
        } catch (e: Throwable) {
            PartiesStatsResponse(ok = false, error = e.apiMessage())
        }
    }

    /**
     * One page of the filtered selection; limit is clamped to 1..200, offset to at least 0.
     * Throwable → [apiMessage] → ok=false.
     */
    suspend fun list(f: PartiesFilter, limit: Int = 50, offset: Int = 0): PartiesListResponse =
        withContext(Dispatchers.IO) {
            // The body is built outside the try; the clamping and filter building shown here use
            // only in-range puts, so the try only has to cover the network call.
            val body = buildJsonObject {
                put("action", "list")
                put("f", filterJson(f))
                // Values outside 1..200 are pulled to the nearest bound, so 0 sends 1 and 500
                // sends 200; callers paging with a large limit get at most 200 rows per page.
                put("limit", limit.coerceIn(1, 200))
                // A negative offset becomes 0, so the request starts at the first record and never
                // fails on a bad offset.
                put("offset", maxOf(0, offset))
            }
            try {
                api.partiesList(body)
            } catch (e: Throwable) {
                PartiesListResponse(ok = false, error = e.apiMessage())
            }
        }

    /** Card of a single company. */
    suspend fun card(id: String): PartiesCardResponse = withContext(Dispatchers.IO) {
        try {
            api.partiesCard(buildJsonObject {
                put("action", "card")
                put("id", id)
            })
        } catch (e: Throwable) {
            PartiesCardResponse(ok = false, error = e.apiMessage())
        }
    }

    /** Takes the first [n] matching records; n is clamped to 1..20000. */
    suspend fun take(f: PartiesFilter, n: Int): PartiesTakeResponse = withContext(Dispatchers.IO) {
        val body = buildJsonObject {
            put("action", "take")
            put("f", filterJson(f))
            // 0 or a negative n still requests one record, and anything above 20000 is capped at
            // 20000.
            put("n", n.coerceIn(1, 20000))
        }
        try { api.partiesTake(body) } catch (e: Throwable)
        { PartiesTakeResponse(ok = false, error = e.apiMessage()) }
    }

    /** Runs the apply_pending operation. */
    suspend fun applyPending(): PartiesOpResponse = withContext(Dispatchers.IO) {
        try { api.partiesOp(buildJsonObject { put("action", "apply_pending") }) }
        catch (e: Throwable) { PartiesOpResponse(ok = false, error = e.apiMessage()) }
    }

    /** Runs the merge_pp operation. */
    suspend fun mergePp(): PartiesOpResponse = withContext(Dispatchers.IO) {
        try { api.partiesOp(buildJsonObject { put("action", "merge_pp") }) }
        catch (e: Throwable) { PartiesOpResponse(ok = false, error = e.apiMessage()) }
    }

    /** Uploads a file as the multipart part "file". */
    suspend fun upload(bytes: ByteArray, fileName: String, mime: String): PartiesUploadResponse =
        withContext(Dispatchers.IO) {
            try {
                val part = MultipartBody.Part.createFormData(
                    name = "file",
                    filename = fileName,
                    body = bytes.toRequestBody(mime.toMediaTypeOrNull())
                )
                // Building the part sits inside the try, so a failure there also becomes ok=false.
                api.partiesUpload(part)
            } catch (e: Throwable) {
                PartiesUploadResponse(ok = false, error = e.apiMessage())
            }
        }

    /** Audience card for a phone number. */
    suspend fun audienceCard(phone: String): AudienceCardResponse = withContext(Dispatchers.IO) {
        try {
            api.audienceCard(phone)
        } catch (e: Throwable) {
            AudienceCardResponse(ok = false, error = e.apiMessage())
        }
    }
}
