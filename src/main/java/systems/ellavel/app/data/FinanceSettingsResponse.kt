/*
 * Serializable settings reply; fields absent from the input decode to false, a default
 * FinCategoryMap, or an empty list.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class FinanceSettingsResponse(
    val ok: Boolean = false,
    val categories: FinCategoryMap = FinCategoryMap(),
    val custom_expense: List<String> = emptyList(),
)
