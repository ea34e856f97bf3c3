// Stand-in backend: the calls (see Backend.kt). The telephony (Binotel) and the speech-to-text and
// analysis services are outside the app, and no package here provides them: the data file's "calls"
// are the telephony's log, each with the transcript and analysis those services give for it ("transcript",
// "analysis"); a call marked "current" is still on the line. Transcribing, analysing and swapping
// the roles are stored on the call; a recording is served as a placeholder of silence as long as the talk.
package backend

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.serialization.json.JsonObject

/** A mono 8 kHz 8-bit WAV file of [seconds] of silence. */
private fun callsSilentWav(seconds: Long): ByteArray {
    val n = (seconds * 8000).toInt()
    return ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN).apply {
        put("RIFF".toByteArray()); putInt(36 + n); put("WAVEfmt ".toByteArray()); putInt(16)
        putShort(1); putShort(1); putInt(8000); putInt(8000); putShort(1); putShort(8)
        put("data".toByteArray()); putInt(n)
        repeat(n) { put(0x80.toByte()) }
    }.array()
}

fun Backend.callsEndpoints() {
    fun calls() = records.getOrPut("calls") { mutableListOf() }
    fun call(id: String?) = calls().toList().firstOrNull { it.str("id") == id }
    fun past() = calls().toList().filter { !it.bool("current") }
    val missing = Reply(200, obj(false, "error" to "Дзвінок не знайдено"))
    // The text and the analysis as far as the call has got: nothing before it is transcribed.
    fun text(call: JsonObject) = ok(
        "id" to call.str("id"), "phone" to call.str("phone"), "mgr_speaker" to call.long("mgr_speaker"),
        "text" to if (call.str("tr") == "ok") call.str("transcript") else "",
        "analysis" to if (call.str("ai") == "ok") call["analysis"] else null,
    )

    route("data_list.php?type=calls") { _ ->
        ok("title" to "Дзвінки", "records" to past().sortedByDescending { it.long("ts") }.map { JsonObject(it - "transcript" - "analysis") })
    }
    // The recording's address: a file that is fetched without the session, as the web server serves it.
    route("call_record.php") { c ->
        val call = call(c.query["id"]) ?: return@route missing
        if (call.long("billsec") == 0L) return@route Reply(200, obj(false, "error" to "Запису немає"))
        val name = "call_" + call.str("id") + ".wav"
        files.getOrPut(name) { callsSilentWav(call.long("billsec")) }
        ok("url" to baseUrl + name)
    }
    route("calls_text.php") { c -> call(c.query["id"])?.let(::text) ?: missing }
    route("calls_transcribe.php") { c ->
        val call = call(c.body?.str("id")) ?: return@route missing
        val chars = call.str("transcript").length
        when {
            call.str("tr") == "ok" -> ok("chars" to chars, "already" to true)
            call.long("billsec") == 0L || chars == 0 -> Reply(200, obj(false, "error" to "Запису розмови немає"))
            else -> { update("calls", call.str("id")) { it.with("tr" to "ok", "tr_err" to "") }; ok("chars" to chars, "analyzed" to false) }
        }
    }
    // Analysis, and with swap=1 the roles swapped: the manager's line is the other one (by default
    // line 2 on an outgoing call, line 1 on an incoming one).
    route("calls_analyze.php") { c ->
        val call = call(c.body?.str("id")) ?: return@route missing
        if (call.str("tr") != "ok") return@route Reply(200, obj(false, "error" to "Спершу розшифруйте розмову"))
        if (call["analysis"] == null) return@route Reply(200, obj(false, "error" to "Аналіз недоступний"))
        val mgr = call.long("mgr_speaker").takeIf { it in 1..2 } ?: if (call.str("type") in setOf("outgoing", "1")) 2L else 1L
        val swap = c.body!!.str("swap") == "1"
        update("calls", call.str("id")) { it.with("ai" to "ok", "ai_err" to "", "mgr_speaker" to if (swap) 3 - mgr else mgr) }
        text(call(call.str("id"))!!)
    }
    // A sync takes the contacts' names from CRM onto the calls and counts the period's calls.
    route("binotel_sync.php") { c ->
        val period = c.query["period"].orEmpty()
        val days = when (period) { "today" -> 0L; "7d" -> 6L; "30d" -> 29L; else -> null }
        val from = days?.let { LocalDate.now().minusDays(it).atStartOfDay(ZoneId.systemDefault()).toEpochSecond() } ?: 0L
        calls().toList().forEach { call ->
            clientByPhone(call.str("phone"))?.let { cl -> update("calls", call.str("id")) { it.with("client_name" to cl.str("name")) } }
        }
        val synced = past().filter { it.long("ts") >= from }
        ok("total" to synced.size, "answered" to synced.count { it.bool("answered") }, "missed" to synced.count { !it.bool("answered") }, "period" to period)
    }
    route("binotel_current.php") { _ ->
        ok("method" to "calls", "calls" to calls().toList().filter { it.bool("current") }.map {
            mapOf("phone" to it.str("phone").filter(Char::isDigit), "internal" to it.str("internal"), "direction" to it.str("type"))
        })
    }
}
