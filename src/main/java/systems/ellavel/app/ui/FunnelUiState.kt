package systems.ellavel.app.ui

/**
 * The render branches every Funnel load resolves to. Only [Ready] carries data for the child
 * composable; [Loading] and [Failed] short-circuit it.
 */
sealed interface FunnelUiState<out T> {
    /** First load still in flight. */
    data object Loading : FunnelUiState<Nothing>
    /** The load failed. */
    data class Failed(val message: String) : FunnelUiState<Nothing>
    /** A value to render. */
    data class Ready<T>(val data: T) : FunnelUiState<T>
}
