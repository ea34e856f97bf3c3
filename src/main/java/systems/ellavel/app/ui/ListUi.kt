/*
 * Screen list result: loading, loaded items, or failure message.
 */
package systems.ellavel.app.ui

sealed interface ListUi<out T> {
    data object Loading : ListUi<Nothing>
    data class Ready<T>(val items: List<T>) : ListUi<T>
    data class Failed(val message: String) : ListUi<Nothing>
}
