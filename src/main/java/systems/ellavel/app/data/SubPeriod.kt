package systems.ellavel.app.data

/**
 * Що купуємо — строк підписки, зі знижкою за довший строк.
 */
object SubPeriod {
    val options: List<Pair<Int, String>> = listOf(
        1 to "1 міс",
        3 to "3 міс −10%",
        6 to "6 міс −15%",
        12 to "12 міс −20%",
    )

    /**
     * Must agree with the percentages written in the option labels.
     */
    fun discountPct(period: Int): Int = when (period) {
        3 -> 10
        6 -> 15
        12 -> 20
        else -> 0
    }

    /** Сума до оплати за строк. */
    fun total(amount: Double, period: Int): Double {
        // With amount 100 and period 6: 100 × 6 × 0.85 = 510.0.
        val t = amount * period * (1 - discountPct(period) / 100.0)
        // Rounds to cents, half up.
        return Math.round(t * 100) / 100.0
    }

    /** Лише дозволені строки; будь-яке інше число стає 1. */
    fun normalize(period: Int): Int = if (options.any { it.first == period }) period else 1
}
