package systems.ellavel.app.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import systems.ellavel.app.data.CurrentCall
import systems.ellavel.app.data.ServiceLocator

// Loads the current calls and shows the first one, otherwise a toast with the error or a "no active calls" notice.
internal class CallsScreenLoadLiveCall(
    private val context: Context,
    private val liveCall: MutableState<CurrentCall?>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope parameter is unused; the call runs in whatever coroutine context invokes this, and
     * the toast is shown from that same context.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // This suspends on the repository call. On failure or an empty list, liveCall is left
        // untouched, so an earlier live call stays shown.
        val response = ServiceLocator.sectionRepository.currentCalls()
        // Both checks are needed: an ok response with an empty list still falls through to the
        // notice.
        if (response.ok && response.calls.isNotEmpty()) {
            // Only the first of several current calls is shown; the rest are ignored.
            liveCall.value = response.calls.first()
        } else {
            // The server error wins when present; the fixed Ukrainian notice only appears when
            // error is null.
            Toast.makeText(context, response.error ?: "Активних дзвінків немає", Toast.LENGTH_SHORT).show()
        }
    }
}
