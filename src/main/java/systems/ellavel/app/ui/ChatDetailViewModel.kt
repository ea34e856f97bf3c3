/*
 * Holds the state of one open chat for Compose screens and runs its server calls in
 * viewModelScope. load records the visitor id and fetches the thread, and poll, send, rename and
 * setComment all reuse that id, doing nothing until load has run. Each write action raises a busy
 * flag so a repeated tap is dropped, and on success it calls load again to refresh the thread.
 */
package systems.ellavel.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import systems.ellavel.app.data.ChatThread
import systems.ellavel.app.data.CrmFindOrCreateResponse
import systems.ellavel.app.data.ServiceLocator
import systems.ellavel.app.ui.screens.ChatDetailScreenPollLoop

class ChatDetailViewModel : ViewModel() {
  /**
   * Set only by load; while it is null, poll, send, rename and setComment return at once.
   */
  private var vid: String? = null
  var thread by mutableStateOf<ChatThread?>(null)
    private set
  var loading by mutableStateOf(true)
    private set
  var sending by mutableStateOf(false)
    private set
  var savingInfo by mutableStateOf(false)
    private set
  var addingCrm by mutableStateOf(false)
    private set
  // визитор, для которого сейчас идёт отметка прочитанным, — чтобы не запускать повторный запрос,
  // пока предыдущий не завершился.
  private var markReadFor: String? = null

  /** Отметить диалог прочитанным и по завершении (в том числе при ошибке) вызвать onDone. */
  fun markRead(visitorId: String, onDone: () -> Unit) {
    if (visitorId.isBlank() || markReadFor == visitorId) return
    markReadFor = visitorId
    viewModelScope.launch {
      runCatching { ServiceLocator.chatRepository.markRead(visitorId) }
      markReadFor = null
      onDone()
    }
  }

  fun load(visitorId: String) {
    vid = visitorId
    viewModelScope.launch {
      loading = true
      // Any exception sets thread to null instead of keeping the previous value, unlike poll.
      thread = try {
        ServiceLocator.chatRepository.thread(visitorId)
      } catch (e: Exception) {
        null
      }
      loading = false
    }
  }

  /** Тихое обновление переписки без индикатора загрузки. */
  fun poll() {
    val id = vid ?: return
    viewModelScope.launch {
      // A failed poll keeps the last thread shown rather than clearing it.
      runCatching { ServiceLocator.chatRepository.thread(id) }.getOrNull()?.let { thread = it }
    }
  }

  /** Опитування відкритого діалогу (poll кожні 8 с), доки виклик не скасують. */
  suspend fun observe() = coroutineScope { ChatDetailScreenPollLoop(this@ChatDetailViewModel)(this) }

  fun send(text: String) {
    val id = vid ?: return
    // The sending flag drops a second send while the first reply is still in flight.
    if (text.isBlank() || sending) return
    viewModelScope.launch {
      sending = true
      val ok = ServiceLocator.chatRepository.reply(id, text)
      sending = false
      if (ok) load(id)
    }
  }

  fun rename(name: String, onResult: (Boolean) -> Unit) {
    val id = vid ?: return
    // rename and setComment share savingInfo, so only one of them runs at a time; when either
    // returns early here, onResult is never called.
    if (savingInfo) return
    viewModelScope.launch {
      savingInfo = true
      val ok = ServiceLocator.chatRepository.rename(id, name)
      savingInfo = false
      if (ok) load(id)
      onResult(ok)
    }
  }

  fun setComment(comment: String, onResult: (Boolean) -> Unit) {
    val id = vid ?: return
    if (savingInfo) return
    viewModelScope.launch {
      savingInfo = true
      val ok = ServiceLocator.chatRepository.setComment(id, comment)
      savingInfo = false
      if (ok) load(id)
      onResult(ok)
    }
  }

  /** Найти или создать запись в CRM по телефону и имени посетителя; ответ передаётся в onResult. */
  fun addToCrm(onResult: (CrmFindOrCreateResponse) -> Unit) {
    // Needs a loaded thread for the phone and name; before load finishes nothing happens and
    // onResult is not called.
    val t = thread ?: return
    if (addingCrm) return
    viewModelScope.launch {
      addingCrm = true
      val res = ServiceLocator.crmRepository.findOrCreate(t.phone, t.name, "sitechat")
      addingCrm = false
      onResult(res)
    }
  }
}
