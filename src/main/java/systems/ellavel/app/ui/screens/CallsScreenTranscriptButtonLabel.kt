/*
 * Label of the transcript button, chosen from the call's ai and tr status strings.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import systems.ellavel.app.data.CallRecord

/** Підпис кнопки розбору: «Розбір розмови» / «Розшифровка» / «Розшифрувати…». */
internal class CallsScreenTranscriptButtonLabel(private val call: CallRecord) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(
            when {
                // ai is checked first, so a call whose ai and tr are both "ok" shows the analysis
                // label.
                call.ai == "ok" -> "🤖 Розбір розмови"
                call.tr == "ok" -> "🎙 Розшифровка"
                else -> "🎙 Розшифрувати…"
            }
        )
    }
}
