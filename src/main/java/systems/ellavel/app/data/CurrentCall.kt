package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/** The currently active call. */
@Serializable data class CurrentCall(
    val phone: String = "",
    val internal: String = "",
    val direction: String = "",
)
