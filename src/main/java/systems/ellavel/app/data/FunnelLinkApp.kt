package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/** A count [n] for one [app]. */
@Serializable
data class FunnelLinkApp(
    val app: String = "",
    val n: Int = 0
)
