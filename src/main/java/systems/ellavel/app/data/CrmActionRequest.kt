package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/** Body {action,id,status?,temp?,next_call?} */
@Serializable
data class CrmActionRequest(
    val action: String,
    val id: String,
    val status: String = "",
    val temp: String = "",
    val next_call: String = "",
)
