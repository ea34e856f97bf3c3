/*
 * Holds a finance list reply; absent fields decode as false and an empty list.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class FinanceListResponse(
    val ok: Boolean = false,
    val records: List<FinanceRecord> = emptyList()
)
