/*
 * Renders one call row of a lazy list. It reads the item at the given index as a CallRecord and
 * hands it to CallCard with a dial action and a transcript opener. Opening the transcript writes
 * the record into the shared transcriptCall state.
 */
package systems.ellavel.app.ui.screens

import android.content.Context
import android.content.Intent

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import systems.ellavel.app.data.CallRecord

class CallsScreenCallItem(
    private val items: List<Any?>,
    private val audio: CallAudio,
    private val context: Context,
    private val onOpenCrm: () -> Unit,
    private val transcriptCall: MutableState<CallRecord?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The item at this index must be a CallRecord; any other value, including null, throws
        // ClassCastException.
        val record = items[index] as CallRecord
        // Keyed on context and record, so the lambda is rebuilt only when one of them changes.
        val onDial: () -> Unit = remember(context, record) {
            { context.startActivity(Intent(Intent.ACTION_DIAL, ellavelTelUri(record.phone))) }
        }
        val onOpenTranscript: () -> Unit = remember(record) {
            { transcriptCall.value = record }
        }
        CallCard(record, audio, onDial, onOpenCrm, onOpenTranscript)
    }
}
