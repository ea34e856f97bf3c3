/*
 * Turns raw funnel dashboard values into display text and colours: timestamps become day-month
 * forms, hex strings become Compose colours, stage, status and product keys become Ukrainian
 * labels or theme colours, and numbers become compact strings. Each helper is a standalone
 * function, and unknown keys or malformed input fall back to the raw text or a default colour.
 */
package systems.ellavel.app.ui.screens

import systems.ellavel.app.ui.theme.EllavelBlue
import systems.ellavel.app.ui.theme.EllavelCoral
import systems.ellavel.app.ui.theme.EllavelGreen
import systems.ellavel.app.ui.theme.EllavelPurple
import systems.ellavel.app.ui.theme.EllavelTextDim
import systems.ellavel.app.ui.theme.EllavelWarn

/**
 * Input shorter than 16 characters, or whose first ten characters do not split into three parts on
 * '-', comes back trimmed but unchanged; otherwise characters 11 to 15 are the time, so trailing
 * seconds are dropped.
 */
fun funnelTs(raw: String?): String {
    val s = raw?.trim().orEmpty()
    if (s.length < 16) return s
    // "YYYY-MM-DD HH:MM" → "DD.MM HH:MM"
    val date = s.substring(0, 10).split("-")
    if (date.size != 3) return s
    val time = s.substring(11, 16)
    return "${date[2]}.${date[1]} $time"
}

/** Day header: "YYYY-MM-DD 12:34" → "DD.MM". */
fun funnelDay(raw: String?): String {
    val s = raw?.trim().orEmpty()
    if (s.length < 10) return s
    val date = s.substring(0, 10).split("-")
    return if (date.size != 3) s else "${date[2]}.${date[1]}"
}

/** Parse a `#RRGGBB` colour; fallback [EllavelPurple]. */
fun funnelColorOf(hex: String?, fallback: androidx.compose.ui.graphics.Color = EllavelPurple): androidx.compose.ui.graphics.Color {
    val clean = hex?.trim()?.removePrefix("#").orEmpty()
    if (clean.length != 6) return fallback
    // Exactly six characters are required; toLongOrNull returns null on non-hex characters, which
    // selects the fallback, and ORing with 0xFF000000 makes the colour fully opaque.
    return clean.toLongOrNull(16)?.let { androidx.compose.ui.graphics.Color(0xFF000000 or it) } ?: fallback
}

/** Stage label with safe fallback to the raw key. */
fun funnelStageLabel(stage: String): String = when (stage) {
    "sent" -> "надіслано"
    "clicked" -> "клікнув"
    "bot" -> "у боті"
    "queued" -> "у черзі"
    "answered" -> "прийняв дзвінок"
    "listened" -> "дослухав"
    "lead" -> "заявка"
    "enrolled" -> "зараховано"
    else -> stage
}

fun funnelStatusLabel(status: String): String = when (status) {
    "running" -> "працює"
    "paused" -> "пауза"
    "done" -> "завершено"
    "draft" -> "чернетка"
    else -> status
}

fun funnelStatusColor(status: String): androidx.compose.ui.graphics.Color = when (status) {
    "running" -> EllavelGreen
    "paused" -> EllavelWarn
    "done" -> EllavelBlue
    "draft" -> EllavelTextDim
    else -> EllavelTextDim
}

fun funnelProductLabel(product: String): String = when (product) {
    "A" -> "A"
    "U" -> "U"
    "V" -> "V"
    else -> product
}

/**
 * Thresholds are percentages: 60 and above is green, 25 up to 60 is warn, below 25 is coral, so
 * 40.0 gives warn, and null gives blue.
 */
fun funnelBarColor(pctPrev: Double?): androidx.compose.ui.graphics.Color = when {
    pctPrev == null -> EllavelBlue
    pctPrev >= 60 -> EllavelGreen
    pctPrev >= 25 -> EllavelWarn
    else -> EllavelCoral
}

/** Whole numbers as-is, otherwise one decimal in the Ukrainian locale. */
fun funnelNum(v: Double): String =
    if (v == v.toLong().toDouble()) v.toLong().toString() else String.format(java.util.Locale("uk"), "%.1f", v)

fun funnelCount(v: Long): String {
    // 20938 → "20 938" with NBSP group separators.
    val s = v.toString()
    if (s.length <= 4) return s
    val sb = StringBuilder()
    // Grouping on the reversed string counts from the rightmost digit: "20938" reversed is
    // "83902", a separator goes before index 3, and reversing back gives "20 938"; up to four
    // digits stay ungrouped.
    s.reversed().forEachIndexed { i, c ->
        if (i > 0 && i % 3 == 0) sb.append('\u00A0')
        sb.append(c)
    }
    return sb.reverse().toString()
}
