package systems.ellavel.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.FunnelJourneyEvent
import systems.ellavel.app.data.ServiceLocator

/** Loads the next page (50 events) of a client's journey and appends it to the given states. */
internal class FunnelJourneyBlockLoadMoreCall(
    private val phone: String,
    private val loadingMore: MutableState<Boolean>,
    private val offset: MutableIntState,
    private val events: MutableState<List<FunnelJourneyEvent>>,
    private val hasMore: MutableState<Boolean>,
    private val errorState: MutableState<String>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        loadingMore.value = true
        // The offset is read before the call, so a second call started before this one finishes
        // would request the same page.
        val r = ServiceLocator.funnelReadRepository.journey(phone, 50, offset.intValue)
        // loadingMore is cleared before the result is checked, so it resets on both success and
        // failure.
        loadingMore.value = false
        if (r.ok) {
            // New rows are appended after the old ones. For example, 50 held plus 20 returned
            // gives 70 rows and a next offset of 70.
            events.value = events.value + r.events
            // Offset advances by the rows actually returned, not by the page size of 50.
            offset.intValue += r.events.size
            hasMore.value = r.has_more
        } else {
            // On failure hasMore is cleared so no further pages are requested; a blank error
            // becomes an empty string.
            hasMore.value = false
            errorState.value = r.error?.ifBlank { null }.orEmpty()
        }
    }
}
