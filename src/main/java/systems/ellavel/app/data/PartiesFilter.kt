/*
 * Holds directory search criteria as an immutable value, so every change goes through copy and
 * yields a new instance. The need string works as a set of single-character flags that is read and
 * toggled by character.
 */
package systems.ellavel.app.data

// Фильтр + сортировка справочника.
data class PartiesFilter(
    val q: String = "",
    val status: String = "",
    val city: String = "",
    val region: List<String> = emptyList(),
    val sphere: List<String> = emptyList(),
    val kved: List<String> = emptyList(),
    val kvedAdd: Boolean = false,
    val src: String = "",
    val need: String = "",
    val ryFrom: Int = 0,
    val ryTo: Int = 0,
    val revMin: Int = 0,
    val prodMin: Int = 0,
    val posMin: Int = 0,
    val mpctMin: Int = 0,
    val fresh: Boolean = false,
    val noCrm: Boolean = false,
    val inCrm: Boolean = false,
    val sort: String = ""
) {
    /**
     * A flag counts as set if c appears anywhere in need, even more than once.
     */
    fun hasFlag(c: Char): Boolean = need.contains(c)
    fun toggleFlag(c: Char): PartiesFilter {
        // Removing drops every copy of c, while adding appends one; for example, toggling 'a' on
        // "ab" gives "b", and toggling it again gives "ba", so the original flag order is not
        // kept.
        val newNeed = if (hasFlag(c)) need.filter { it != c } else need + c
        return copy(need = newNeed)
    }
    /** Число активных фильтров (kvedAdd и sort не считаются). */
    val activeCount: Int get() = listOf(
        q.isNotBlank(),
        status.isNotBlank(),
        city.isNotBlank(),
        region.isNotEmpty(),
        sphere.isNotEmpty(),
        kved.isNotEmpty(),
        src.isNotBlank(),
        need.isNotEmpty(),
        ryFrom > 0,
        ryTo > 0,
        revMin > 0,
        prodMin > 0,
        posMin > 0,
        mpctMin > 0,
        fresh,
        noCrm,
        inCrm
    ).count { it }
}
