package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/** Generic response: ok=true/false */
@Serializable
data class GenericResponse(val ok: Boolean = false)
