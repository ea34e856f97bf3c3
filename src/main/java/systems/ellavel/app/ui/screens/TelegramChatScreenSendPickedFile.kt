package systems.ellavel.app.ui.screens

import android.content.Context
import android.net.Uri
import android.widget.Toast

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import systems.ellavel.app.ui.TelegramThreadViewModel

/** Reads the picked file and sends it with the current input as caption. */
internal class TelegramChatScreenSendPickedFile(
    private val ctx: Context,
    private val uri: Uri,
    private val vm: TelegramThreadViewModel,
    private val pendingFileName: MutableState<String>,
    private val input: MutableState<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val payload = ctx.readTgUri(uri)
        // An unreadable file only shows a toast; no send happens and state is untouched.
        if (payload == null) {
            Toast.makeText(ctx, "Не вдалося прочитати файл", Toast.LENGTH_SHORT).show()
            return
        }
        // Limit is 20 × 1024 × 1024 = 20,971,520 bytes; larger files are rejected before any send.
        if (payload.bytes.size > 20 * 1024 * 1024) {
            Toast.makeText(ctx, "Файл більший за 20 МБ — Telegram приймає до 20 МБ", Toast.LENGTH_LONG).show()
            return
        }
        // The name is shown as pending while sending; the callback clears it along with the
        // caption.
        pendingFileName.value = payload.name
        vm.sendFile(payload.bytes, payload.name, payload.mime, input.value) { msg ->
            pendingFileName.value = ""
            input.value = ""
            Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
        }
    }
}
