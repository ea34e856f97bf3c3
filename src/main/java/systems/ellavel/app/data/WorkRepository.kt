/*
 * Wraps each ApiService call in a coroutine on the IO dispatcher and converts its outcome into
 * what callers consume: a Result, a nullable value, a default, or an error string. Most methods
 * follow one path: runCatching around the call, then a fold. A response with ok set becomes
 * success. A response without it becomes a failure carrying the server's error text, or a fixed
 * fallback when that text is blank. A thrown exception becomes a failure whose message comes from
 * errText. The only state shared between methods is api.
 */
package systems.ellavel.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import retrofit2.HttpException

/**
 * Операції роботи — чати, клієнти, відправка, ШІ-підказка, запрошення, контакт, підписки.
 */
class WorkRepository(
    internal val api: ApiService,
) {

    /**
     * Only an HttpException with code 403 gets the no-access text. Every other throwable,
     * including HTTP 500, timeouts and parse errors, is reported as a lost connection.
     */
    internal fun errText(e: Throwable): String = when {
        e is HttpException && e.code() == 403 -> "Немає доступу"
        else -> "Немає звʼязку з сервером"
    }

    /**
     * The failure message is the server's error when it is non-blank, otherwise the load fallback.
     * For example, ok=false with error "" yields the fallback text.
     */
    suspend fun thread(crmId: String, ch: String): Result<ClientThreadResponse> = withContext(Dispatchers.IO) {
        runCatching { api.clientThread(crmId, ch) }
            .fold(
                onSuccess = { r -> if (r.ok) Result.success(r) else Result.failure(Exception(r.error.ifBlank { "Не вдалося завантажити" })) },
                onFailure = { Result.failure(Exception(errText(it))) },
            )
    }

    /**
     * Unlike its siblings, this returns the raw runCatching result. The ok flag is not checked,
     * and an exception reaches the caller unchanged instead of going through errText.
     */
    suspend fun touch(crmId: String, phone: String): Result<GenericResponse> = withContext(Dispatchers.IO) {
        runCatching {
            api.crmTouch(buildJsonObject {
                put("id", crmId); put("phone", phone)
            })
        }
    }

    /**
     * Applies the same ok and error mapping as thread.
     */
    suspend fun actions(days: Int, who: String): Result<CrmActionsResponse> = withContext(Dispatchers.IO) {
        runCatching { api.crmActions(days, who) }
            .fold(
                onSuccess = { r -> if (r.ok) Result.success(r) else Result.failure(Exception(r.error.ifBlank { "Не вдалося завантажити" })) },
                onFailure = { Result.failure(Exception(errText(it))) },
            )
    }

    /**
     * Runs the send on the IO dispatcher through WorkSendCall; ch, key, text and
     * phone are passed to it in an order different from this signature's.
     */
    suspend fun send(ch: String, key: String, phone: String, text: String): Pair<String?, String?> =
        withContext(Dispatchers.IO, WorkSendCall(ch, this, key, text, phone))

    // --- ШІ ---------------------------------------------------

    /** Реєстр моделей; null якщо щось пішло не так. */
    suspend fun aiModels(): AiModelsResponse? = withContext(Dispatchers.IO) {
        // Both a thrown call and a response with ok=false end as null, so callers cannot tell the
        // two apart.
        runCatching { api.aiModels() }.getOrNull()?.takeIf { it.ok }
    }

    /** Підказка ШІ. invite=true — режим "із запрошенням". */
    suspend fun aiReply(channel: String, key: String, model: String, force: Boolean, draft: String, invite: Boolean): Result<AiReplyResponse> = withContext(Dispatchers.IO) {
        runCatching {
            api.aiReply(buildJsonObject {
                put("channel", channel); put("key", key)
                // Optional fields are left out of the body entirely when blank or false. The force
                // and invite flags are only ever sent as the number 1.
                if (model.isNotBlank()) put("model", model)
                if (force) put("force", 1)
                if (draft.isNotBlank()) put("draft", draft)
                if (invite) put("invite", 1)
            })
        }.fold(
            onSuccess = { r -> if (r.ok) Result.success(r) else Result.failure(Exception(r.error.ifBlank { "ШІ не відповів" })) },
            onFailure = { Result.failure(Exception(errText(it))) },
        )
    }

    /** Шаблони запрошень. При помилці — порожній список. */
    suspend fun inviteTemplates(): List<BotInviteTemplate> = withContext(Dispatchers.IO) {
        // Any exception yields an empty list, which looks the same as the server having no
        // templates.
        runCatching { api.botInviteTemplates().templates }.getOrDefault(emptyList())
    }

    /**
     * Запрошення в діалог. [action] передається серверу як є;
     * відповідь повертається без перевірки ok.
     */
    suspend fun invite(
        action: String, channel: String, phone: String, key: String, crmId: String,
        name: String, text: String, button: String, greet: String,
    ): Result<BotInviteResponse> = withContext(Dispatchers.IO) {
        // A response with ok=false still becomes success, so callers must inspect the response
        // themselves.
        runCatching {
            api.botInvite(buildJsonObject {
                put("action", action); put("channel", channel); put("phone", phone)
                put("key", key); put("crm_id", crmId); put("name", name)
                put("text", text); put("button", button); put("greet", greet)
            })
        }.fold(
            onSuccess = { r -> Result.success(r) },
            onFailure = { Result.failure(Exception(errText(it))) },
        )
    }

    /** Позначити контакт з лідом (on=1/0). При помилці — false. */
    suspend fun leadContact(ts: String, on: Boolean): Boolean = withContext(Dispatchers.IO) {
        runCatching {
            // The flag travels as the integer 1 or 0, and a thrown call reads as false.
            api.leadContact(buildJsonObject { put("ts", ts); put("on", if (on) 1 else 0) }).ok
        }.getOrDefault(false)
    }

    /**
     * Оновити суму/день підписки клієнта. Повертає null при успіху, текст помилки інакше.
     */
    suspend fun subEdit(id: String, amount: Double, day: Int): String? = withContext(Dispatchers.IO) {
        // A success returns null. A response with ok=false returns the server's error or the save
        // fallback, and an exception returns its errText message.
        runCatching {
            api.crmSaveOp(buildJsonObject {
                put("action", "sub_edit")
                put("id", id)
                put("sub_amount", JsonPrimitive(amount))
                put("sub_day", day)
            }).let { if (it.ok) null else it.error.ifBlank { "Не вдалося зберегти" } }
        }.getOrElse { errText(it) }
    }

    /**
     * Отримати посилання для входу у веб; непорожній [tab] дописується як параметр &tab=.
     */
    suspend fun webLogin(tab: String): Result<String> = withContext(Dispatchers.IO) {
        // Sends an empty JSON object. The tab is appended as-is: link "L" with tab "chat" gives
        // "L&tab=chat", while a blank tab leaves the link unchanged.
        runCatching { api.webLoginToken(buildJsonObject { }) }.fold(
            onSuccess = { r ->
                val link = r.link.orEmpty()
                if (r.ok && link.isNotBlank()) Result.success(link + if (tab.isNotBlank()) "&tab=$tab" else "")
                else Result.failure(Exception(r.error.orEmpty().ifBlank { "Не вдалося увійти у веб" }))
            },
            onFailure = { Result.failure(Exception(errText(it))) },
        )
    }
}
