/*
 * Holds one party as a kotlinx-serializable data class of string, int and list fields, and
 * supplies the phone property required by PartyRecord; isMerged reports true once srcs has two or
 * more entries.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding input that lacks a field fills in the empty string, zero
 * or an empty list.
 */
@Serializable
data class PartyRow(
    val id: String = "",
    val name: String = "",
    override val phone: String = "",
    val mob: Int = 0,
    val kved: String = "",
    val kved_name: String = "",
    val sphere: String = "",
    val city: String = "",
    val region: String = "",
    val status: String = "",
    val closed: Int = 0,
    val email: String = "",
    val site: String = "",
    val reg: String = "",
    val edrpou: String = "",
    val tend_win: Int = 0,
    val rev: Int = 0,
    val prod: Int = 0,
    val pos: Int = 0,
    val mpct: Int = 0,
    val paid: Int = 0,
    val person: String = "",
    val srcs: List<String> = emptyList(),
    val pp: Int = 0,
    val crm: String = "",
) : PartyRecord {
    // Рядок склеєний з кількох джерел.
    val isMerged: Boolean get() = srcs.size > 1
}
