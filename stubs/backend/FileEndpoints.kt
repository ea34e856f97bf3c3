// Stand-in backend: files attached to a record (a task, an idea...), uploaded as multipart form
// data and kept in memory, base64 in records["files"] (see Backend.kt).
package backend

import java.util.Base64
import java.util.UUID
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject

/** One part of a multipart body: its field name, file name if any, type and bytes. */
class Part(val name: String, val filename: String?, val type: String, val data: ByteArray)

/** The parts of a multipart/form-data call, by field name. */
fun Call.parts(): Map<String, Part> {
    val boundary = type.substringAfter("boundary=", "").trim('"').ifEmpty { return emptyMap() }
    // Latin-1 maps each byte to one char and back, so binary parts survive the split.
    return String(raw, Charsets.ISO_8859_1).split("--$boundary").drop(1).filter { it.startsWith("\r\n") }.map { chunk ->
        val head = chunk.substringBefore("\r\n\r\n")
        fun attr(a: String) = Regex("""[; ]$a="([^"]*)"""").find(head)?.groupValues?.get(1)
        val type = Regex("(?i)content-type: *(.*)").find(head)?.groupValues?.get(1)?.trim().orEmpty()
        Part(attr("name").orEmpty(), attr("filename"), type,
            chunk.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
    }.associateBy { it.name }
}

/** The records a file's entity ("task", "idea", "crm" for a client) names. */
private fun entityKind(entity: String) = if (entity == "crm") entity else entity + "s"

fun Backend.fileEndpoints() {
    // entity, entity_id and file: stored and appended to the record's files.
    route("file_upload.php") { c ->
        val parts = c.parts()
        val entity = parts["entity"]?.data?.decodeToString().orEmpty()
        val entityId = parts["entity_id"]?.data?.decodeToString().orEmpty()
        val file = parts["file"]?.takeIf { it.filename != null } ?: return@route fail(400, "Немає файлу")
        val name = file.filename!!.substringAfterLast('/')
        val filename = UUID.randomUUID().toString().take(8) + "_" + name.replace(Regex("[^\\w.-]"), "_")
        val mime = file.type.ifEmpty { "application/octet-stream" }
        val attachment = mapOf("url" to "uploads/$entity/$filename", "name" to name, "size" to file.data.size,
            "mime" to mime, "is_image" to mime.startsWith("image/"), "filename" to filename)
        val attached = update(entityKind(entity), entityId) { r ->
            r.with("files" to ((r["files"] as? JsonArray).orEmpty() + json(attachment)))
        }
        if (!attached) return@route fail(404, "Запис не знайдено")
        val files = records.getOrPut("files") { mutableListOf() }
        synchronized(files) {
            files.add(JsonObject(mapOf("entity" to json(entity), "entity_id" to json(entityId), "filename" to json(filename),
                "data" to json(Base64.getEncoder().encodeToString(file.data)))))
        }
        ok(*attachment.toList().toTypedArray())
    }
    // {entity, filename}: the stored file is gone, and so is its entry in the record.
    route("file_delete.php") { c ->
        val b = c.body ?: return@route fail(400, "body")
        val filename = b.str("filename")
        val gone = records["files"]?.let { l ->
            synchronized(l) { l.removeIf { it.str("entity") == b.str("entity") && it.str("filename") == filename } }
        } ?: false
        if (!gone) return@route fail(404, "Файл не знайдено")
        records[entityKind(b.str("entity"))]?.let { l ->
            synchronized(l) {
                l.replaceAll { r -> (r["files"] as? JsonArray)?.let { a -> r.with("files" to a.filter { (it as JsonObject).str("filename") != filename }) } ?: r }
            }
        }
        ok()
    }
}
