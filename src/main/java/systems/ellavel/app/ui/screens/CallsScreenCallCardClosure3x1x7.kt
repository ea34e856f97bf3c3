package systems.ellavel.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import systems.ellavel.app.data.CallRecord

/** Підпис кнопки розбору: «Розбір розмови» / «Розшифровка» / «Розшифрувати…». */
internal class CallsScreenCallCardClosure3x1x7(private val c: CallRecord) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(
            when {
                // A finished analysis outranks a finished transcript, so the label shows the
                // furthest stage reached.
                c.ai == "ok" -> "🤖 Розбір розмови"
                c.tr == "ok" -> "🎙 Розшифровка"
                else -> "🎙 Розшифрувати…"
            }
        )
    }
}
