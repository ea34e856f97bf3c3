/*
 * Holds three string lists, income, expense and investment; when decoding, any list that is absent
 * becomes empty.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class FinCategoryMap(
    val income: List<String> = emptyList(),
    val expense: List<String> = emptyList(),
    val investment: List<String> = emptyList()
)
