package systems.ellavel.app.data

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull

// === Telegram-кабінет ===

/** Ліміт розміру файлу для завантаження (байт). */
internal const val TG_UPLOAD_MAX_BYTES: Long = 20L * 1024 * 1024
/** Безпечна довжина caption. */
internal const val TG_CAPTION_MAX: Int = 1000
/** Безпечна довжина тексту. */
internal const val TG_TEXT_MAX: Int = 4000

/** Компактний опис вкладення для пузиря повідомлення. */
internal fun tgAttLabel(kind: String, name: String = ""): String = when (kind) {
    "photo" -> "\uD83D\uDCF7 фото"
    "video" -> "\uD83C\uDFAC відео"
    "voice" -> "\uD83C\uDFA4 голосове"
    "audio" -> "\uD83C\uDFB5 аудіо"
    "gif" -> "\uD83C\uDF9E gif"
    "sticker" -> "\uD83D\uDE42 стікер"
    else -> "\uD83D\uDCCE ${name.ifBlank { "файл" }}"
}

/** Кількість елементів у JSON-значенні: масив→розмір, число→як є, інший примітив→0/1, решта→0. */
internal fun JsonElement?.jsonCount(): Int = when (this) {
    // A null element counts as zero. A numeric primitive is returned as its value, so "3" gives 3.
    // Any other primitive gives 0 when blank or the literal "false" and 1 otherwise, so "true" or
    // "x" count as one.
    null -> 0
    is JsonArray -> this.size
    is JsonPrimitive -> this.intOrNull ?: if (this.content.isBlank() || this.content == "false") 0 else 1
    else -> 0
}

/** Інтервал опитування (мс). */
internal const val TG_POLL_MS: Long = 30_000L
