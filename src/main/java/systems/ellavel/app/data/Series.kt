package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/** Серия визитов/лидов: `labels` — подписи точек, `visits`/`leads` — счётчики на точку. */
@Serializable
data class Series(
    val labels: List<String> = emptyList(),
    val visits: List<Int> = emptyList(),
    val leads: List<Int> = emptyList(),
)
