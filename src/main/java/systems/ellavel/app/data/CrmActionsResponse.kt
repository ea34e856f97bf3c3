package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/** {ok,error,who,k,people[]} */
@Serializable
data class CrmActionsResponse(
    val ok: Boolean = false,
    val error: String = "",
    val who: String = "",
    val k: CrmActCounts = CrmActCounts(),
    val people: List<CrmActPerson> = emptyList(),
)
