/*
 * Holds one flat, immutable record of text, number and flag fields that kotlinx.serialization can
 * encode and decode as a whole.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding treats each field as optional and fills any absent one
 * with an empty string, zero or false.
 */
@Serializable
data class PartyPp(
    val site: String = "",
    val city: String = "",
    val region: String = "",
    val cat: String = "",
    val rev: Int = 0,
    val prod: Int = 0,
    val avail: Int = 0,
    val pmin: Double = 0.0,
    val pmax: Double = 0.0,
    val cur: String = "",
    val age: Int = 0,
    val created: String = "",
    val paid: Boolean = false,
    val active: String = "",
    val person: String = "",
    val email: String = "",
    val roots: String = "",
    val mpct: Int = 0,
    val cluster: Int = 0,
    val prom_id: Long = 0
)
