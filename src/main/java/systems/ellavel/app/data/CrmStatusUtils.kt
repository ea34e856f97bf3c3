/*
 * Maps CRM card status and payment keys to Ukrainian titles, descriptions, ARGB colours and rule
 * checks. Every status helper first runs its input through crmStatusNormalize, so legacy keys such
 * as "done" or "in_work" get the same label, colour and rules as the current keys. Payment helpers
 * match raw keys instead and treat anything else as unpaid.
 */
package systems.ellavel.app.data

/** Максимум символів причини відмови. */
const val CRM_CANCEL_REASON_MAX = 300

/** Воронка карток: Новий → Перемовини → Погоджено → В розробці → Здано/Відмова. */
val CRM_STATUS_KEYS = listOf("new", "negotiation", "agreed", "in_dev", "delivered", "canceled")

/** Ключі статусу оплати. */
val CRM_PAY_KEYS = listOf("", "prepaid", "paid")

/**
 * Unknown keys fall through to the caller's original string, not the normalized one; an empty
 * string normalizes to "new" and yields "Новий".
 */
fun crmStatusTitle(s: String): String = when (crmStatusNormalize(s)) {
    "new" -> "Новий"
    "negotiation" -> "Перемовини"
    "agreed" -> "Погоджено"
    "in_dev" -> "В розробці"
    "delivered" -> "Здано"
    "canceled" -> "Відмова"
    else -> s
}

/** Коротке пояснення статусу. */
fun crmStatusDesc(s: String): String = when (crmStatusNormalize(s)) {
    "new" -> "Картка є, розмови не було."
    "negotiation" -> "Ведемо перемовини. Обовʼязкова дата наступного контакту."
    "agreed" -> "Про все домовились, чекаємо передоплату."
    "in_dev" -> "Робимо вигрузку; з необроблених виключається."
    "delivered" -> "Закритий: здано."
    "canceled" -> "Відмова. Обовʼязкова причина (до 300 символів)."
    else -> ""
}

/**
 * Colours are ARGB values with full alpha; unknown keys get the same fallback colour as unpaid.
 */
fun crmStatusHex(s: String): Long = when (crmStatusNormalize(s)) {
    "new" -> 0xFF7B8FF0
    "negotiation" -> 0xFFA855F7
    "agreed" -> 0xFF00A3FF
    "in_dev" -> 0xFFE8A13A
    "delivered" -> 0xFF34C759
    "canceled" -> 0xFFFF4D6D
    else -> 0xFF898797
}

fun crmStatusIsClosed(s: String): Boolean = crmStatusNormalize(s) == "canceled" || crmStatusNormalize(s) == "delivered"

fun crmStatusNeedsReason(s: String): Boolean = crmStatusNormalize(s) == "canceled"

fun crmStatusNeedsNextContact(s: String): Boolean = crmStatusNormalize(s) == "negotiation"

/**
 * Старий статус мапимо на новий; невідомі ключі повертаються без змін.
 * workTag розрізняє in_work: для "service" — в розробці, інакше — перемовини.
 */
fun crmStatusNormalize(status: String, workTag: String = ""): String = when {
    // Current keys return unchanged, so workTag matters only for "in_work": ("in_work", "service")
    // gives "in_dev", while ("in_work", "") gives "negotiation", which is what the helpers above
    // always get.
    status in CRM_STATUS_KEYS -> status
    status == "in_work" -> if (workTag == "service") "in_dev" else "negotiation"
    status == "interested" -> "negotiation"
    status == "done" || status == "paid" -> "delivered"
    status == "prepaid" -> "in_dev"
    // Checked after the known keys, so an empty status maps to "new".
    status.isEmpty() -> "new"
    else -> status
}

fun crmPayLabel(p: String): String = when (p) {
    "prepaid" -> "Передоплата"
    "paid" -> "Оплачено"
    else -> "Не оплачено"
}

fun crmPayHex(p: String): Long = when (p) {
    "prepaid" -> 0xFFE8A13A
    "paid" -> 0xFF00C2A0
    else -> 0xFF898797
}

/**
 * Any key other than the two paid states, including unknown ones, collapses to the empty key.
 */
fun crmPayNormalize(p: String): String = if (p == "prepaid" || p == "paid") p else ""
