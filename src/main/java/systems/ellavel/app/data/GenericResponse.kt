package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/** Genel yanit: ok=true/false */
@Serializable
data class GenericResponse(val ok: Boolean = false)
