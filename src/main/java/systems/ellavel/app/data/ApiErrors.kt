package systems.ellavel.app.data

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

import retrofit2.HttpException

// Текст для UI, коли сервер відповів 403.
const val ERR_FORBIDDEN = "Немає доступу до розділу"

// Помилка сервера 403.
fun Throwable.isForbidden(): Boolean = (this as? HttpException)?.code() == 403

// Повідомлення, що починається з тексту про відсутність доступу.
fun String.isForbiddenMessage(): Boolean = startsWith(ERR_FORBIDDEN)

// Поле "error" з тіла помилки (не більше 2000 символів), якщо воно не технічне.
private fun Throwable.serverErrorText(): String? {
    val body = runCatching { (this as? HttpException)?.response()?.errorBody() }
        .getOrNull() ?: return null
    // peek() reads without consuming the error body; the text is capped at 2000 characters.
    val text = runCatching { body.source().peek().readUtf8() }.getOrNull()?.take(2000).orEmpty()
    if (text.isBlank()) return null
    // Non-JSON text, a non-object root or a non-primitive "error" all end as empty.
    val msg = runCatching { Json.parseToJsonElement(text).jsonObject["error"]?.jsonPrimitive?.contentOrNull }
        .getOrNull()?.trim().orEmpty()
    // Matching is case-insensitive, so "Forbidden" is hidden too.
    return msg.takeIf { it.isNotEmpty() && it.lowercase() !in TECH_ERRORS }
}

/**
 * Only a 403 uses server text; other errors fall back when the message is null or blank.
 */
fun Throwable.apiMessage(fallback: String = "Немає зв'язку"): String =
    if (isForbidden()) serverErrorText() ?: ERR_FORBIDDEN
    else message?.takeIf { it.isNotBlank() } ?: fallback

// Технічні коди помилок сервера, які не показуємо користувачу.
private val TECH_ERRORS = setOf("forbidden", "auth", "bad origin")
