package systems.ellavel.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import systems.ellavel.app.data.ServiceLocator
import systems.ellavel.app.data.TgChat
import systems.ellavel.app.data.TgCreateCardResponse
import systems.ellavel.app.data.TgMessage
import systems.ellavel.app.data.isForbiddenMessage

/** Dialog view: message stream, sending and polling. */
class TelegramThreadViewModel : ViewModel() {
    var chat by mutableStateOf<TgChat?>(null)
        private set
    var messages by mutableStateOf<List<TgMessage>>(emptyList())
        private set
    var loading by mutableStateOf(true)
        private set
    var error by mutableStateOf("")
        private set

    /** True when the current error is a forbidden error. */
    val forbidden get() = error.isForbiddenMessage()

    /** Status note after a send: delivered/queued or a warning. */
    var queuedNote by mutableStateOf("")

    /** Error shown when the contact has no Telegram. */
    var noTgError by mutableStateOf("")

    /** Outgoing-file upload progress; 0 when idle. */
    var uploadProgress by mutableIntStateOf(0)
        private set

    /** Worker state; true until it is known to be dead. */
    var workerAlive by mutableStateOf(true)
        private set

    private var key = ""
    private var lastSeenTs = 0L
    var sending by mutableStateOf(false)
        private set

    /** Open the chat by compound key and pull the history. */
    fun load(k: String) {
        if (k.isBlank()) return
        // Reloading the same key keeps the current stream and watermark, so only a new key resets
        // state.
        if (k != key) {
            // Switching to another dialog — drop the previous contents.
            chat = null; messages = emptyList(); lastSeenTs = 0L; queuedNote = ""; error = ""
        }
        key = k
        // Loading clears only after reload finishes, including on error.
        viewModelScope.launch { loading = true; reload(); loading = false }
    }

    /** New-message check by timestamp; newer than seen (or a failed check) → reload. */
    fun poll() {
        if (key.isBlank()) return
        viewModelScope.launch {
            val t = ServiceLocator.telegramRepository.ts()
            if (t.ok) {
                // Worker alive/dead from the same response.
                workerAlive = t.alive == 1
                // A failed ts check falls through to reload, so a broken ts endpoint still
                // refreshes the thread instead of freezing it.
                if (t.last_ts <= lastSeenTs) return@launch
            }
            reload()
        }
    }

    private suspend fun reload() {
        val k = key
        val r = ServiceLocator.telegramRepository.thread(k)
        // A reply for a dialog that is no longer open is dropped, here and after the mark below.
        if (k != key) return
        if (r.ok && r.chat != null) {
            chat = r.chat
            // Merge the fetched messages into the current stream.
            messages = mergeByMid(messages, r.chat.messages)
            // Mark the dialog read up to the newest fetched message.
            val waterline = r.chat.messages.maxOfOrNull { it.ts } ?: 0L
            if (waterline > 0) ServiceLocator.telegramRepository.markRead(k, waterline)
            if (k != key) return
            workerAlive = r.worker.isAlive
            // Never regress the ts watermark.
            lastSeenTs = maxOf(lastSeenTs, r.chat.last_ts, messages.maxOfOrNull { it.ts } ?: 0L)
            error = ""
        } else error = r.error.ifBlank { "Діалог не знайдено" }
    }

    /** Send text or an uploaded file token; the note tells how it went. */
    fun send(text: String, fileToken: String = "", onDone: (String) -> Unit = {}) {
        // The sending flag makes a second tap a no-op while a send or upload runs; it is cleared
        // before the callback so onDone can send again.
        if (key.isBlank() || sending) return
        if (text.isBlank() && fileToken.isBlank()) return
        viewModelScope.launch {
            sending = true
            val res = ServiceLocator.telegramRepository.send(key, text, fileToken)
            // Cleared right after the response, before reload, so the input unlocks without
            // waiting for the thread refresh.
            sending = false
            // noTgError is set only here and never cleared by this class, so the missing-Telegram
            // banner stays until the caller resets it.
            if (res.isNoTelegram()) noTgError = res.error.ifBlank { "У цієї людини немає Telegram" }
            queuedNote = when {
                res.isNoTelegram() -> res.error.ifBlank { "У цієї людини немає Telegram" }
                !res.ok -> res.error.ifBlank { "Не вдалося надіслати" }
                res.delivered -> if (res.via == "bot") "Надіслано ботом" else "Надіслано"
                res.warn.isNotBlank() -> res.warn
                else -> "Надіслано в чергу"
            }
            onDone(queuedNote)
            // Sync with the server after a successful send.
            if (res.ok) reload()
        }
    }

    /** Outgoing file: upload, then `send` with the returned file token. */
    fun sendFile(bytes: ByteArray, name: String, mime: String, caption: String, onDone: (String) -> Unit) {
        if (key.isBlank() || sending) return
        viewModelScope.launch {
            sending = true
            // Progress is only 1 while uploading and 0 otherwise; no byte count is tracked.
            uploadProgress = 1
            val up = ServiceLocator.telegramRepository.upload(bytes, name, mime)
            uploadProgress = 0
            // A failed upload never reaches send, and sending must be reset on this early return
            // or the dialog stays locked.
            if (!up.ok) {
                sending = false
                queuedNote = up.error.ifBlank { "Не вдалося завантажити файл" }
                onDone(queuedNote)
                return@launch
            }
            // The caption is cut to 1000 characters; a blank caption with a file token still
            // passes send.
            val res = ServiceLocator.telegramRepository.send(key, caption.take(1000), up.file)
            sending = false
            queuedNote = when {
                res.isNoTelegram() -> res.error.ifBlank { "У цієї людини немає Telegram" }
                !res.ok -> res.error.ifBlank { "Не вдалося надіслати файл" }
                res.delivered -> "Файл надіслано"
                res.warn.isNotBlank() -> res.warn
                else -> "Файл надіслано в чергу"
            }
            onDone(queuedNote)
            if (res.ok) reload()
        }
    }

    /** Create a CRM contact for the dialog; reload + callback with the response. */
    fun createCard(onDone: (TgCreateCardResponse) -> Unit) {
        // Every action needs a loaded key; calls made before load() are dropped without running
        // onDone.
        if (key.isBlank()) return
        viewModelScope.launch {
            val r = ServiceLocator.telegramRepository.createCard(key)
            // The inbox list is stale now.
            if (r.ok) { TelegramListViewModel.dirty = true; reload() }
            onDone(r)
        }
    }

    /** Link to a CRM card; reload so the "linked" mode shows up. */
    fun link(crmId: String, onDone: (Boolean) -> Unit) {
        if (key.isBlank()) return
        viewModelScope.launch {
            val ok = ServiceLocator.telegramRepository.link(key, crmId)
            // The inbox list is stale now.
            if (ok) { TelegramListViewModel.dirty = true; reload() }
            onDone(ok)
        }
    }

    /** Mute/unmute the dialog; reload on success. */
    fun setIgnored(on: Boolean, onDone: (Boolean) -> Unit) {
        if (key.isBlank()) return
        viewModelScope.launch {
            val ok = ServiceLocator.telegramRepository.setIgnored(key, on)
            if (ok) { TelegramListViewModel.dirty = true; reload() }
            onDone(ok)
        }
    }
}

/** The stream with [fresh] laid over it: a message keeps one place by its mid, newest last. */
internal fun mergeByMid(old: List<TgMessage>, fresh: List<TgMessage>): List<TgMessage> =
    (old.associateBy { it.mid } + fresh.associateBy { it.mid }).values.sortedWith(compareBy({ it.ts }, { it.mid }))
