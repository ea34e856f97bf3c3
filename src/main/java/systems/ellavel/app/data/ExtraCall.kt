/*
 * Holds one call record as a serializable data class whose properties all have defaults, so
 * kotlinx.serialization can decode input that omits any key.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Defaults are an empty string, 0L or false, so ExtraCall() with no arguments is also valid.
 */
@Serializable
data class ExtraCall(
    val num:      String = "",
    val id:       String = "",
    val ts:       Long   = 0L,
    val date:     String = "",
    val time:     String = "",
    val type:     String = "",
    val dur:      String = "",
    val answered: Boolean = false,
    val tr:       Boolean = false,
    val tr_err:   String  = "",
)
