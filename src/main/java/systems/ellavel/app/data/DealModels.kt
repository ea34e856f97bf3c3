package systems.ellavel.app.data

/** True, если ответственный сделки — этот менеджер (без учёта регистра и лишних пробелов). */
fun dealBelongsTo(deal: Deal, managerName: String): Boolean {
    /** Нормализация имени для сравнения: регистр и лишние пробелы не важны. */
    fun norm(s: String): String =
        s.trim().replace(Regex("\\s+"), " ").lowercase()

    val me = norm(managerName)
    // A blank manager name never matches, even a deal whose responsible is also blank.
    if (me.isBlank()) return false
    return norm(deal.responsible) == me
}
