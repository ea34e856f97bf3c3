package systems.ellavel.app.ui

/** Останні 9 цифр номера (для зіставлення +380…/0…/9…); порожній рядок, якщо цифр менше 9. */
internal fun leadTail(p: String): String {
    // Keeping digits only lets +380 67…, 067… and 67… all yield the same nine-digit tail.
    val d = p.filter { it.isDigit() }
    return if (d.length >= 9) d.takeLast(9) else ""
}
