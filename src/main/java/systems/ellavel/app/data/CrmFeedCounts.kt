/*
 * Holds eight integer counters as one serializable value object.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Fields missing from decoded input take their zero defaults.
 */
@Serializable
data class CrmFeedCounts(
    val all: Int = 0,
    val unhandled: Int = 0,
    val today: Int = 0,
    val nonext: Int = 0,
    val notcrm: Int = 0,
    val mine: Int = 0,
    val wait: Int = 0,
    val overdue: Int = 0,
)
