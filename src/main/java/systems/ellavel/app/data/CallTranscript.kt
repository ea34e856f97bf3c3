package systems.ellavel.app.data

/**
 * Парсер транскрипту:
 * "Спікер 1: текст" / "Спикер 1: ..." / "Speaker 1: ..." → (spk, text); решта — продовження
 * попередньої репліки, без префікса — spk 0 (нейтрально). Повертає список (spk, text)
 * у порядку запису.
 */
object CallTranscript {
    /**
     * Only speakers 1 and 2 match; "Speaker 3: x" falls through as continuation text. Both ASCII
     * and full-width colons are accepted.
     */
    private val SPEAKER_RE = Regex("""^\s*(?:Спікер|Спикер|Speaker)\s*([12])\s*[:：]\s*(.*)$""")

    fun parse(text: String): List<CallLine> {
        val out = ArrayList<CallLine>()
        for (rawLine in text.split('\n')) {
            val line = rawLine.trim()
            if (line.isEmpty()) continue
            val m = SPEAKER_RE.find(line)
            if (m != null) {
                out.add(CallLine(m.groupValues[1].toInt(), m.groupValues[2].trim()))
            } else if (out.isNotEmpty()) {
                // A line with no speaker prefix is glued onto the previous entry with a space,
                // e.g. "Speaker 1: hi" then "there" gives (1, "hi there").
                val last = out.removeAt(out.lastIndex)
                out.add(last.copy(text = (last.text + " " + line).trim()))
            } else {
                // Text before any speaker prefix gets speaker 0.
                out.add(CallLine(0, line))
            }
        }
        return out
    }

    /**
     * Яку лінію вважати МЕНЕДЖЕРОМ. Якщо роль уже відома (1 або 2) — повертаємо її;
     * інакше за напрямом дзвінка: вихідний ("outgoing" або "1") → стор.2, решта → стор.1.
     */
    fun managerSpeaker(mgrSpeaker: Int, callType: String): Int {
        if (mgrSpeaker == 1 || mgrSpeaker == 2) return mgrSpeaker
        // Any other callType, including empty, counts as incoming.
        val outgoing = callType == "outgoing" || callType == "1"
        return if (outgoing) 2 else 1
    }
}
