package systems.ellavel.app.data

import java.io.EOFException

import kotlinx.serialization.SerializationException

import retrofit2.HttpException

/** Телефон → останні 9 цифр; якщо цифр менше 9 — порожній рядок. */
fun phoneTail9(raw: String): String {
    // isDigit also accepts non-ASCII Unicode digits, which are kept here.
    val d = raw.filter { it.isDigit() }
    // For example, "+38 (050) 123-45-67" keeps "501234567".
    return if (d.length < 9) "" else d.takeLast(9)
}

/** Людяне повідомлення помилки. Недоступний розділ
 *  (404/405, помилка розбору або порожнє тіло) → «Розділ недоступний»;
 *  решта — [apiMessage]. */
internal fun Throwable.funnelMessage(): String {
    // For a non-HTTP error the code is null, which is never in the list, so only the other two
    // checks apply.
    val notImplemented = (this as? HttpException)?.code() in listOf(404, 405) ||
        this is SerializationException ||
        this is EOFException
    // For example, a 404, a body that fails to decode or an empty body (EOFException) gives
    // FUNNEL_UNAVAILABLE, while a 500 or a timeout goes to apiMessage.
    return if (notImplemented) FUNNEL_UNAVAILABLE else apiMessage()
}
