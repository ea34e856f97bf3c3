/*
 * Backs a campaigns screen with Compose state for three tabs (history, templates and balance), a
 * send draft, a template editor and a send confirmation with its result. Every load goes through
 * ServiceLocator.campaignsRepository inside viewModelScope coroutines, and init starts all three
 * loads at once. Sending splits recipients into batches of 100 and sums their results. It writes
 * history only when some batch succeeded, then reloads history and balance and closes the draft
 * and confirm dialogs. Saving a template checks the fields locally, sends the placeholders it
 * finds in them, and reloads templates on success.
 */
package systems.ellavel.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.Calendar
import kotlinx.coroutines.launch
import systems.ellavel.app.data.CampaignHistory
import systems.ellavel.app.data.CampaignTemplate
import systems.ellavel.app.data.CampaignTemplateSaveRequest
import systems.ellavel.app.data.SendCampaignRequest
import systems.ellavel.app.data.SendHistoryRequest
import systems.ellavel.app.data.ServiceLocator
import systems.ellavel.app.data.TurbosmsBalanceResponse

class CampaignsViewModel : ViewModel() {

    companion object {
        const val SMS_SENDER = "ExampleSender"
        const val VIBER_SENDER = "ExampleSenders"
        const val DEFAULT_BTN_TEXT = "Детальніше та залишити заявку"

        /**
         * Calendar.MONTH is zero-based, hence the +1: day 5 with month index 2 formats as "05.03."
         * followed by the four-digit year.
         */
        fun todayDmy(): String {
            val c = Calendar.getInstance()
            return "%02d.%02d.%04d".format(
                c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.MONTH) + 1,
                c.get(Calendar.YEAR),
            )
        }

        /**
         * Only URLs that already contain "sent=" change. Every "sent=" followed by digits and dots
         * is replaced, including an empty value, so "x?sent=&a=1" becomes "x?sent=<date>&a=1".
         */
        fun withSentDate(url: String, date: String): String = if (url.contains("sent="))
            url.replace(Regex("sent=[0-9.]*"), "sent=$date") else url

        /**
         * The date is stamped when this is called, so draftBtnUrl's default carries the creation
         * date; send re-stamps it with today's date through withSentDate.
         */
        fun defaultBtnUrl(): String =
            "https://campaigns.example/viber?phone=%RECIPIENT%&sent=${todayDmy()}"
    }

    var tab by mutableIntStateOf(0) // 0 — історія, 1 — шаблони, інше — баланс

    /**
     * Stays Loading until the first loadHistory finishes, which then sets Ready or Failed.
     */
    var historyState by mutableStateOf<ListUi<CampaignHistory>>(ListUi.Loading)
        private set
    var templatesState by mutableStateOf<ListUi<CampaignTemplate>>(ListUi.Loading)
        private set
    /**
     * Null until a balance arrives; the repository result is stored as returned.
     */
    var balance by mutableStateOf<TurbosmsBalanceResponse?>(null)
        private set
    var balanceLoading by mutableStateOf(false)
        private set
    /**
     * Only refreshCurrent sets and clears this.
     */
    var refreshing by mutableStateOf(false)
        private set

    // ── Чернетка розсилки ───────────────────────────────────────────────────
    var draftOpen by mutableStateOf(false)
        private set
    var draftChannel by mutableStateOf("viber")
    var draftTemplateTitle by mutableStateOf("")
    var draftText by mutableStateOf("")
    /**
     * applyTemplate overwrites the button fields only with non-blank template values, so earlier
     * values can survive a template change.
     */
    var draftBtnText by mutableStateOf(DEFAULT_BTN_TEXT)
    var draftBtnUrl by mutableStateOf(defaultBtnUrl())
    var draftSmsText by mutableStateOf("")
    /**
     * send honours this only on the viber channel when draftSmsText is not blank.
     */
    var draftFallback by mutableStateOf(false)
    var draftRecipients by mutableStateOf("")

    // ── Редактор шаблона ────────────────────────────────────────────────────
    var tplEditorOpen by mutableStateOf(false)
        private set
    var tplId by mutableStateOf("") // "" = новий шаблон
        private set
    var tplTitle by mutableStateOf("")
    var tplChannel by mutableStateOf("viber")
    var tplText by mutableStateOf("")
    var tplBtnText by mutableStateOf("")
    var tplBtnUrl by mutableStateOf("")
    var tplSmsText by mutableStateOf("")
    var tplError by mutableStateOf("")
    var tplSaving by mutableStateOf(false)
        private set
    var tplDeleteCandidate by mutableStateOf<CampaignTemplate?>(null)
    var tplActionError by mutableStateOf("")

    // ── Підтвердження відправки + результат ────────────────────────────────
    var confirmOpen by mutableStateOf(false)
        private set
    var sending by mutableStateOf(false)
        private set
    /**
     * A non-null value shows the result; dismissResult clears it.
     */
    var sendResult by mutableStateOf<SendResultUi?>(null)
        private set

    /**
     * Each load runs in its own coroutine, so each tab's data arrives on its own.
     */
    init {
        viewModelScope.launch { loadHistory() }
        viewModelScope.launch { loadTemplates() }
        viewModelScope.launch { loadBalance() }
    }

    fun openDraft() { draftOpen = true }
    fun closeDraft() { draftOpen = false }
    fun openConfirm() { confirmOpen = true }
    fun closeConfirm() { confirmOpen = false }
    fun dismissResult() { sendResult = null }

    /**
     * Відправка чернетки пачками по 100 одержувачів. Задовгий текст Viber (>1000) не відправляємо,
     * а одразу показуємо результат з підказкою.
     */
    fun send(phones: List<String>) {
        // sending is set before the launch below, so a second call during a send is ignored.
        if (sending) return
        val text = draftText.trim()
        // An empty list or blank text returns without touching the dialogs or the result.
        if (phones.isEmpty() || text.isEmpty()) return
        val errLen = when {
            draftChannel == "viber" && text.length > 1000 ->
                "Текст Viber задовгий (${text.length}/1000) — скоротіть текст"
            else -> null
        }
        // Nothing is sent here. For example, 1200 characters to 250 phones reports failure with
        // 250 sent, 0 success and 250 errors, plus the length message.
        if (errLen != null) {
            confirmOpen = false
            sendResult = SendResultUi(false, phones.size, 0, phones.size, 0, false, errLen)
            return
        }

        sending = true
        viewModelScope.launch {
            // Channel, sender, fallback, date and URL are fixed once before the loop, so every
            // batch uses the same values.
            val channel = draftChannel
            val sender = if (channel == "sms") SMS_SENDER else VIBER_SENDER
            val fallback = channel == "viber" && draftFallback && draftSmsText.isNotBlank()
            val dmy = todayDmy()
            val btnUrl = if (channel == "viber") withSentDate(draftBtnUrl.trim(), dmy) else ""
            var success = 0
            var error = 0
            var httpCode = 0
            var okAny = false
            var lastErr = ""
            // Батчимо по 100 одержувачів і підсумовуємо результати.
            for (part in phones.chunked(100)) {
                val r = ServiceLocator.campaignsRepository.send(
                    SendCampaignRequest(
                        type = channel,
                        phones = part,
                        text = text,
                        sender = sender,
                        btn_text = if (channel == "viber") draftBtnText.trim() else "",
                        btn_url = btnUrl,
                        fallback_sms = fallback,
                        sms_text = if (fallback) draftSmsText.trim() else "",
                        sms_sender = if (fallback) SMS_SENDER else "",
                        sent_date = dmy,
                    ),
                )
                success += r.success
                error += r.errors
                httpCode = r.code // у звіті — код останнього батчу
                // okAny turns true once any batch succeeds, and lastErr keeps the error text of
                // the last failed batch that had one.
                if (r.ok) okAny = true else if (r.error.isNotBlank()) lastErr = r.error
            }
            // The total is every requested phone, not success plus errors.
            val sent = phones.size
            // Історію пишемо лише тоді, коли хоч один батч пройшов.
            val saved = if (okAny) {
                ServiceLocator.campaignsRepository.saveHistory(
                    SendHistoryRequest(
                        type = channel, total = sent, success = success, errors = error, text = text,
                    ),
                )
            } else {
                true // нічого не пройшло — нічого й записувати
            }
            // Reloads finish before sending is cleared, so the dialogs close only after the data
            // has been refreshed.
            loadHistory()
            loadBalance()
            sending = false
            confirmOpen = false
            draftOpen = false
            sendResult = SendResultUi(okAny, sent, success, error, httpCode, saved, lastErr)
        }
    }

    // ── Шаблони чернетки ────────────────────────────────────────────────────
    fun applyTemplate(t: CampaignTemplate) {
        // Any channel but "sms", including "all" or blank, becomes viber.
        draftChannel = if (t.channel == "sms") "sms" else "viber"
        draftTemplateTitle = t.title
        draftText = t.text
        if (t.btn_text.isNotBlank()) draftBtnText = t.btn_text
        if (t.btn_url.isNotBlank()) draftBtnUrl = t.btn_url
        draftSmsText = t.sms_text
        // SMS fallback is switched on exactly when the template has SMS text.
        draftFallback = t.sms_text.isNotBlank()
    }

    fun retryHistory() {
        // Resetting to Loading first makes the list show loading again during the retry.
        viewModelScope.launch { historyState = ListUi.Loading; loadHistory() }
    }

    fun retryTemplates() {
        viewModelScope.launch { templatesState = ListUi.Loading; loadTemplates() }
    }

    fun retryBalance() {
        viewModelScope.launch { loadBalance() }
    }

    /**
     * Only the list for the visible tab is reloaded, and refreshing stays true until that load
     * returns.
     */
    fun refreshCurrent() {
        viewModelScope.launch {
            refreshing = true
            when (tab) {
                0 -> loadHistory()
                1 -> loadTemplates()
                else -> loadBalance()
            }
            refreshing = false
        }
    }

    /**
     * Exceptions become Failed with their message, or with the generic text when the message is
     * null.
     */
    private suspend fun loadHistory() {
        historyState = try {
            ListUi.Ready(ServiceLocator.campaignsRepository.history())
        } catch (e: Exception) {
            ListUi.Failed(e.message ?: "Помилка завантаження")
        }
    }

    internal suspend fun loadTemplates() {
        templatesState = try {
            ListUi.Ready(ServiceLocator.campaignsRepository.templates())
        } catch (e: Exception) {
            ListUi.Failed(e.message ?: "Помилка завантаження")
        }
    }

    /**
     * The loading flag wraps only the repository call; the balance state is not reset before it.
     */
    private suspend fun loadBalance() {
        balanceLoading = true
        balance = ServiceLocator.campaignsRepository.balance()
        balanceLoading = false
    }

    /** Шаблони, доступні для чернетки; порожньо, поки список не завантажено. */
    val draftTemplates: List<CampaignTemplate>
        get() = (templatesState as? ListUi.Ready)?.items.orEmpty()

    // ── Редактор шаблона ────────────────────────────────────────────────────
    val tplEditorIsEdit: Boolean get() = tplId.isNotEmpty()

    /**
     * A null template opens an empty editor for a new one. A blank or missing channel falls back
     * to viber.
     */
    fun openTemplateEditor(t: CampaignTemplate?) {
        tplId = t?.id ?: ""
        tplTitle = t?.title ?: ""
        tplChannel = t?.channel?.ifBlank { "viber" } ?: "viber"
        tplText = t?.text ?: ""
        tplBtnText = t?.btn_text ?: ""
        tplBtnUrl = t?.btn_url ?: ""
        tplSmsText = t?.sms_text ?: ""
        tplError = ""
        tplEditorOpen = true
    }

    fun closeTemplateEditor() { tplEditorOpen = false }

    /**
     * Looks only at the text, button URL and SMS text, and always lists %RECIPIENT% before %CODE%.
     * For example, %CODE% in the text plus %RECIPIENT% in the URL gives both names.
     */
    private fun detectTemplateVars(): List<String> {
        val all = "$tplText $tplBtnUrl $tplSmsText"
        return buildList {
            if (all.contains("%RECIPIENT%")) add("%RECIPIENT%")
            if (all.contains("%CODE%")) add("%CODE%")
        }
    }

    /**
     * Checks run in order: title, channel in viber/sms/all, then text. The first failure sets
     * tplError and sends no request.
     */
    fun saveTemplate() {
        if (tplSaving) return
        val title = tplTitle.trim()
        if (title.isEmpty()) { tplError = "Вкажіть назву шаблону"; return }
        if (tplChannel !in listOf("viber", "sms", "all")) { tplError = "Невірний канал"; return }
        if (tplText.isBlank()) { tplError = "Вкажіть текст повідомлення"; return }
        tplError = ""
        tplSaving = true
        viewModelScope.launch {
            // Title and button fields are trimmed, while text and SMS text go untrimmed. The
            // variables are read from the fields when the request is built.
            val r = ServiceLocator.campaignsRepository.saveTemplate(
                CampaignTemplateSaveRequest(
                    id = tplId, title = title, channel = tplChannel, text = tplText,
                    btn_text = tplBtnText.trim(), btn_url = tplBtnUrl.trim(), sms_text = tplSmsText,
                    variables = detectTemplateVars(),
                ),
            )
            // On success the editor closes and templates reload. On failure the editor stays open
            // with the error, or "?" when it is blank.
            tplSaving = false
            if (r.ok) {
                tplEditorOpen = false
                loadTemplates()
            } else tplError = "Помилка: ${r.error.ifBlank { "?" }}"
        }
    }

    fun deleteTemplate(t: CampaignTemplate) {
        // The delete work runs as CampaignsDeleteTemplateOp, which is given the template and this
        // view model.
        viewModelScope.launch(block = CampaignsDeleteTemplateOp(t, this))
    }
}
