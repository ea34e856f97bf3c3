/*
 * Declares the Retrofit contract the app uses to reach its PHP backend. Each suspend method
 * becomes one HTTP request relative to the client's base URL, and its reply is decoded into the
 * declared response class. Many methods share an endpoint, such as data_list.php, crm_save.php,
 * tg_chats.php or funnel_read.php. They differ only in a query value or in the body the caller
 * builds, so the body must carry whatever selects the operation. As usual with Retrofit suspend
 * methods, a non-2xx status surfaces as an HttpException rather than a parsed response. A null
 * @Query argument leaves that parameter out of the URL entirely.
 */
package systems.ellavel.app.data

import kotlinx.serialization.json.JsonObject
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Streaming

/*
 * ApiService — Retrofit-интерфейс к PHP-эндпоинтам бэкенда.
 * Заголовок X-Ellavel-Timeout у отдельных методов задаёт для них свой таймаут (в секундах).
 */
interface ApiService {

    // ── Авторизация ────────────────────────────────────────────────────────

    @GET("me.php")
    suspend fun me(): MeResponse

    // ── Дашборд ────────────────────────────────────────────────────────────

    @GET("api.php")
    suspend fun dashboard(): DashboardResponse

    /**
     * The period string is passed through unchanged; its accepted values are decided by stats.php,
     * not checked here.
     */
    @GET("stats.php")
    suspend fun stats(@Query("period") period: String): StatsResponse

    /** Универсальный список раздела: data_list.php?type=... */
    @GET("data_list.php")
    suspend fun section(@Query("type") type: String): SectionListResponse

    /**
     * funnelOverview, funnelJourney, funnelLinks and funnelSteps all call funnel_read.php, and
     * only the default of `a` tells them apart. Overriding `a` sends a different action but still
     * decodes into FunnelOverviewResponse. limit and offset page the result; for example, limit=50
     * with offset=50 asks for the second page of 50.
     */
    @GET("funnel_read.php")
    suspend fun funnelOverview(
        @Query("a") a: String = "overview",
        @Query("limit") limit: Int = 50,
        @Query("offset") offset: Int = 0,
        @Query("events") events: Int = 15,
    ): FunnelOverviewResponse

    /** Путь клиента по воронке, поиск по телефону. */
    @GET("funnel_read.php")
    suspend fun funnelJourney(
        @Query("a") a: String = "journey",
        @Query("phone") phone: String,
        @Query("limit") limit: Int = 200,
        @Query("offset") offset: Int = 0,
    ): FunnelJourneyResponse

    /** Статистика GA4 за последние [days] дней. */
    @GET("ga4_stats.php")
    suspend fun ga4Stats(@Query("days") days: Int): Ga4StatsResponse

    /** Статистика рекламы за последние [days] дней. */
    @GET("ads_stats.php")
    suspend fun adsStats(@Query("days") days: Int): AdsStatsResponse

    // ── Тренды и аналитика ─────────────────────────────────────────────────

    @GET("audience_card.php")
    suspend fun audienceCard(@Query("phone") phone: String): AudienceCardResponse

    // GET client_history.php?crm_id|phone → история касаний клиента.
    @GET("client_history.php")
    suspend fun clientHistory(
        @Query("crm_id") crmId: String?,
        @Query("phone")  phone: String?,
    ): ClientHistoryResponse

    // GET client_extras.php?id|phone → дополнительные данные клиента.
    @GET("client_extras.php")
    suspend fun clientExtras(
        @Query("id")    id:    String?,
        @Query("phone") phone: String?,
    ): ClientExtrasResponse

    // GET chats_list.php → список чатов с сайта.
    @GET("chats_list.php")
    suspend fun chats(): ChatsResponse

    // GET client_thread.php?id|ch → переписка с сайтом.
    @GET("client_thread.php")
    suspend fun clientThread(
        @Query("id") id: String?,
        @Query("ch") ch: String?,
    ): ClientThreadResponse

    /** Отметить чат сайта прочитанным. Тело ответа не используется. */
    @GET("stat.php")
    suspend fun siteChatMarkRead(
        @Query("tab") tab: String = "sitechat",
        @Query("vid") vid: String,
    ): ResponseBody

    // ── Лиды ───────────────────────────────────────────────────────────

    @GET("data_list.php")
    suspend fun leadsList(@Query("type") type: String = "leads"): LeadsListResponse

    /**
     * The JsonObject is sent as the request body exactly as built, so the caller is responsible
     * for every field lead_contact.php expects.
     */
    @POST("lead_contact.php")
    suspend fun leadContact(@Body body: JsonObject): OkErrorResponse

    // ── Звонки ─────────────────────────────────────────────────────────

    @GET("data_list.php")
    suspend fun calls(@Query("type") type: String = "calls"): CallsResponse

    /**
     * The id travels as a query parameter; callsText below takes the same kind of id.
     */
    @GET("call_record.php")
    suspend fun callRecord(@Query("id") id: String): CallRecordUrlResponse

    /**
     * callsText and callsAnalyze both decode into CallTextResponse, so a change to that class
     * affects the plain fetch and the analysis result alike.
     */
    @GET("calls_text.php")
    suspend fun callsText(@Query("id") id: String): CallTextResponse

    /**
     * Transcription can run long, so this call asks for a 600-second timeout through
     * X-Ellavel-Timeout; the header value is read in seconds.
     */
    @Headers("X-Ellavel-Timeout: 600")
    @POST("calls_transcribe.php")
    suspend fun callsTranscribe(@Body body: JsonObject): CallTranscribeResponse

    /**
     * Asks for a 300-second timeout, half of the transcription value, through the same header
     * mechanism.
     */
    @Headers("X-Ellavel-Timeout: 300")
    @POST("calls_analyze.php")
    suspend fun callsAnalyze(@Body body: JsonObject): CallTextResponse

    // ── CRM ────────────────────────────────────────────────────────────

    @GET("data_list.php")
    suspend fun crmList(@Query("type") type: String = "crm"): CrmListResponse

    /**
     * crmDups and crmDupsIgnore share crm_dups.php. The HTTP method separates reading the
     * duplicate list (GET) from posting an ignore decision (POST).
     */
    @GET("crm_dups.php")
    suspend fun crmDups(): CrmDupsResponse

    /** Игнорировать пару дублей. */
    @POST("crm_dups.php")
    suspend fun crmDupsIgnore(@Body body: JsonObject): GenericResponse

    /**
     * The annotation order has no effect. The header gives this call a 60-second timeout, and both
     * days and who are required query parameters.
     */
    @GET("crm_actions.php")
    @Headers("X-Ellavel-Timeout: 60")
    suspend fun crmActions(
        @Query("days") days: Int,
        @Query("who") who: String,
    ): CrmActionsResponse

    /**
     * crmFeed takes no arguments but is given 90 seconds through the timeout header.
     */
    @GET("crm_feed.php")
    @Headers("X-Ellavel-Timeout: 90")
    suspend fun crmFeed(): CrmFeedResponse

    /**
     * crmSearch and crmStats share crm_search.php and differ only in the query key: "q" for a text
     * search, "stats" for per-client figures.
     */
    @GET("crm_search.php")
    suspend fun crmSearch(@Query("q") q: String): CrmSearchResponse

    /**
     * The Kotlin parameter is named crmId, but its value is sent under the query key "stats".
     */
    @GET("crm_search.php")
    suspend fun crmStats(@Query("stats") crmId: String): CrmStatsResponse

    /**
     * Every call to crm_save.php from here down to crmFindPhone posts to the same URL. The body (a
     * typed request class or a raw JsonObject) decides the server-side operation, and the declared
     * return type only decides how the reply is parsed.
     */
    @POST("crm_save.php")
    suspend fun crmSave(@Body body: CrmSaveRequest): CrmSaveResponse

    /**
     * Uses a typed CrmActionRequest, so the JSON keys come from that class's serialization rather
     * than from the caller.
     */
    @POST("crm_save.php")
    suspend fun crmAction(@Body body: CrmActionRequest): GenericResponse

    /**
     * crmQuick and crmQuickOp send the same kind of raw body. They differ only in the reply model:
     * GenericResponse here, CrmQuickResponse there.
     */
    @POST("crm_save.php")
    suspend fun crmQuick(@Body body: JsonObject): GenericResponse

    /** Тот же crm_save.php, но с сырым телом запроса. */
    @POST("crm_save.php")
    suspend fun crmSaveOp(@Body body: JsonObject): OkErrorResponse

    /** Операции с телефонами клиента. */
    @POST("crm_save.php")
    suspend fun crmPhoneOp(@Body body: JsonObject): CrmPhoneOpResponse

    /**
     * Choose this variant over crmQuick when the caller needs the fields CrmQuickResponse exposes.
     */
    @POST("crm_save.php")
    suspend fun crmQuickOp(@Body body: JsonObject): CrmQuickResponse

    /** Объединение клиентов. */
    @POST("crm_save.php")
    suspend fun crmMerge(@Body body: JsonObject): CrmMergeResponse

    /** Заметки клиента. */
    @POST("crm_save.php")
    suspend fun crmNotes(@Body body: JsonObject): CrmNotesResponse

    /**
     * Unlike its neighbours, this call posts to crm_touch.php rather than crm_save.php.
     */
    @POST("crm_touch.php")
    suspend fun crmTouch(@Body body: JsonObject): GenericResponse

    /**
     * Another crm_save.php operation, selected by the shape of CrmSubOffRequest.
     */
    @POST("crm_save.php")
    suspend fun crmSubOff(@Body body: CrmSubOffRequest): GenericResponse

    /** Найти или создать клиента по телефону. */
    @POST("crm_save.php")
    suspend fun crmFindOrCreate(@Body body: CrmFindOrCreateRequest): CrmFindOrCreateResponse

    /**
     * Shares crm_save.php with crmFindOrCreate; the request classes differ, and so do the reply
     * models.
     */
    @POST("crm_save.php")
    suspend fun crmFindPhone(@Body body: CrmFindPhoneRequest): CrmFindPhoneResponse

    // ── Сделки (deals) ────────────────────────────────────────────────

    @GET("deals_list.php")
    suspend fun dealsList(@Query("month") month: String): DealsListResponse

    /**
     * dealSave and dealDelete both post to deal_save.php and return DealOpResponse, so the request
     * class alone selects saving or deleting.
     */
    @POST("deal_save.php")
    suspend fun dealSave(@Body body: DealSaveRequest): DealOpResponse

    /**
     * Deletion reuses deal_save.php; DealDeleteRequest must carry whatever the server needs to
     * recognise a delete.
     */
    @POST("deal_save.php")
    suspend fun dealDelete(@Body body: DealDeleteRequest): DealOpResponse

    /**
     * Payments have their own endpoints for save and delete, unlike deals themselves.
     */
    @POST("deal_payment_save.php")
    suspend fun dealPaymentSave(@Body body: DealPaymentSaveRequest): DealOpResponse

    /**
     * Decodes into the same DealOpResponse as the deal calls above.
     */
    @POST("deal_payment_delete.php")
    suspend fun dealPaymentDelete(@Body body: DealPaymentDeleteRequest): DealOpResponse

    // ── Задачи ─────────────────────────────────────────────────────────

    @GET("tasks_list.php")
    suspend fun tasks(): TasksResponse

    /**
     * Four task methods post to tasks_save.php: status, full save, priority and delete. Each is
     * distinguished only by its request class.
     */
    @POST("tasks_save.php")
    suspend fun saveTask(@Body body: TaskStatusRequest): GenericResponse

    /**
     * Full task save; same endpoint and reply type as saveTask.
     */
    @POST("tasks_save.php")
    suspend fun saveTaskFull(@Body body: TaskSaveRequest): GenericResponse

    /**
     * Priority change, sent as a TaskPrioRequest.
     */
    @POST("tasks_save.php")
    suspend fun setTaskPrio(@Body body: TaskPrioRequest): GenericResponse

    /**
     * Deletion through the same tasks_save.php endpoint.
     */
    @POST("tasks_save.php")
    suspend fun deleteTask(@Body body: TaskDeleteRequest): GenericResponse

    // ── Напоминания ────────────────────────────────────────────────────

    @GET("reminders_list.php")
    suspend fun remindersList(@Query("crm_id") crmId: String? = null): RemindersResponse

    /**
     * reminderSave is the only reminders_save.php call with its own reply type; the action and
     * snooze calls parse into GenericResponse.
     */
    @POST("reminders_save.php")
    suspend fun reminderSave(@Body body: ReminderSaveRequest): ReminderSaveResponse

    /**
     * Same endpoint as reminderSave; the ReminderActionRequest shape selects the operation.
     */
    @POST("reminders_save.php")
    suspend fun reminderAction(@Body body: ReminderActionRequest): GenericResponse

    /**
     * Snooze goes to reminders_save.php as well.
     */
    @POST("reminders_save.php")
    suspend fun reminderSnooze(@Body body: ReminderSnoozeRequest): GenericResponse

    // ── Сообщения / Чаты ───────────────────────────────────────────────

    @GET("tg_media.php")
    @Headers("X-Ellavel-Timeout: 300")
    @Streaming
    suspend fun tgMedia(
        @Query("key") key: String,
        @Query("mid") mid: Long,
        @Query("dl") dl: Int? = null,
    ): ResponseBody

    /**
     * replyChat, renameChat and commentChat all post to chat_reply.php, and their request classes
     * select the operation.
     */
    @POST("chat_reply.php")
    suspend fun replyChat(@Body body: ChatReplyRequest): GenericResponse

    /**
     * Renaming a chat reuses chat_reply.php.
     */
    @POST("chat_reply.php")
    suspend fun renameChat(@Body body: ChatRenameRequest): GenericResponse

    /**
     * Posts to save_comment.php, which is separate from the commentChat call below on
     * chat_reply.php.
     */
    @POST("save_comment.php")
    suspend fun saveComment(@Body body: CommentRequest): GenericResponse

    /**
     * A chat comment goes through chat_reply.php, not save_comment.php.
     */
    @POST("chat_reply.php")
    suspend fun commentChat(@Body body: ChatCommentRequest): GenericResponse

    // ── Командный чат ──────────────────────────────────────────────────

    @GET("team_chat.php")
    suspend fun teamChat(
        @Query("since") since: Long = 0,
        @Query("peer") peer: String = "",
    ): TeamChatResponse

    /**
     * teamChatPost and teamChatEdit post raw JSON to the same team_chat.php that teamChat reads
     * with GET. Only an edit returns a dedicated TeamChatEditResponse.
     */
    @POST("team_chat.php")
    suspend fun teamChatPost(@Body body: JsonObject): GenericResponse

    /**
     * The edit's identifying fields must be put into the JsonObject by the caller.
     */
    @POST("team_chat.php")
    suspend fun teamChatEdit(@Body body: JsonObject): TeamChatEditResponse

    // ── Telegram ───────────────────────────────────────────────────────

    @POST("tg_chats.php")
    suspend fun tgList(@Body body: JsonObject): TgListResponse

    /**
     * tgSend and tgSendLong send identical requests. The only difference is that tgSendLong adds
     * the timeout header.
     */
    @POST("tg_chats.php")
    suspend fun tgSend(@Body body: JsonObject): TgSendResponse

    /** Отправка с увеличенным таймаутом (40 с). */
    @POST("tg_chats.php")
    @Headers("X-Ellavel-Timeout: 40")
    suspend fun tgSendLong(@Body body: JsonObject): TgSendResponse

    /**
     * Even reads such as the thread go to tg_chats.php as POST, with the requested operation
     * inside the JSON body.
     */
    @POST("tg_chats.php")
    suspend fun tgThread(@Body body: JsonObject): TgThreadResponse

    /**
     * Same endpoint; the body chooses the ignore operation, and the reply is only checked as a
     * GenericResponse.
     */
    @POST("tg_chats.php")
    suspend fun tgIgnore(@Body body: JsonObject): GenericResponse

    /**
     * Linking also runs through tg_chats.php with a raw body.
     */
    @POST("tg_chats.php")
    suspend fun tgLink(@Body body: JsonObject): GenericResponse

    /**
     * Returns TgStatusResponse, decoded from the same endpoint as the other Telegram calls.
     */
    @POST("tg_chats.php")
    suspend fun tgStatus(@Body body: JsonObject): TgStatusResponse

    /** Создание карточки клиента из чата. */
    @POST("tg_chats.php")
    suspend fun tgCreateCard(@Body body: JsonObject): TgCreateCardResponse

    /**
     * The failure listing is another tg_chats.php operation selected by the body.
     */
    @POST("tg_chats.php")
    suspend fun tgFails(@Body body: JsonObject): TgFailsResponse

    /**
     * bot_invite.php gets the same 40-second timeout as tgSendLong.
     */
    @Headers("X-Ellavel-Timeout: 40")
    @POST("bot_invite.php")
    suspend fun botInvite(@Body body: JsonObject): BotInviteResponse

    /**
     * A GET on a separate endpoint, so the list of invite templates needs no body.
     */
    @GET("bot_invite_tpl.php")
    suspend fun botInviteTemplates(): BotInviteTplResponse

    /**
     * The request is typed as SendCampaignRequest, and the reply as SendCampaignResponse.
     */
    @POST("send_campaign.php")
    suspend fun sendCampaign(@Body body: SendCampaignRequest): SendCampaignResponse

    /**
     * The reply is only parsed as a GenericResponse.
     */
    @POST("send_history.php")
    suspend fun sendHistory(@Body body: SendHistoryRequest): GenericResponse

    /** Загрузка файла, привязанного к сущности (entity / entity_id). */
    @Multipart
    @POST("file_upload.php")
    suspend fun fileUpload(
        @Part("entity") entity: RequestBody,
        @Part("entity_id") entityId: RequestBody,
        @Part file: MultipartBody.Part,
    ): FileUploadResponse

    /** Удалить файл. */
    @POST("file_delete.php")
    suspend fun fileDelete(@Body body: FileDeleteRequest): GenericResponse

    // ── Финансы ────────────────────────────────────────────────────────

    @Multipart
    @POST("tg_upload.php")
    @Headers("X-Ellavel-Timeout: 300")
    suspend fun tgUpload(@Part file: MultipartBody.Part): TgUploadResponse

    /**
     * invoicesList, like leadsList, calls, crmList, financeList, ideasList, visits,
     * campaignsHistory and viberList, is data_list.php with a default type. The type value must
     * match the response class it decodes into.
     */
    @GET("data_list.php")
    suspend fun invoicesList(@Query("type") type: String = "invoices"): InvoiceListResponse

    /**
     * invoiceSave and invoiceAction share invoices_save.php; only invoiceSave returns a dedicated
     * response.
     */
    @POST("invoices_save.php")
    suspend fun invoiceSave(@Body body: InvoiceSaveRequest): InvoiceSaveResponse

    /**
     * The InvoiceActionRequest body decides the operation on invoices_save.php.
     */
    @POST("invoices_save.php")
    suspend fun invoiceAction(@Body body: InvoiceActionRequest): GenericResponse

    /** Синхронизация Binotel за period. */
    @GET("binotel_sync.php")
    suspend fun binotelSync(@Query("period") period: String): BinotelSyncResponse

    // ── Ideas / расход / доход / настройки ──────────────────────────────

    /** Баланс TurboSMS. */
    @GET("turbosms_balance.php")
    suspend fun turbosmsBalance(): TurbosmsBalanceResponse

    /**
     * usersList reads the list, while usersSave, webLoginToken and passwordSelf post raw JSON to
     * three different endpoints that all decode into UserOpResponse.
     */
    @GET("users_list.php")
    suspend fun usersList(): UsersAdminResponse

    /**
     * Every field usersSave.php needs is put into the raw JSON body by the caller.
     */
    @POST("users_save.php")
    suspend fun usersSave(@Body body: JsonObject): UserOpResponse

    /**
     * Returns the same UserOpResponse as the user save call.
     */
    @POST("weblogin_token.php")
    suspend fun webLoginToken(@Body body: JsonObject): UserOpResponse

    /**
     * passwordSelf.php also replies with UserOpResponse.
     */
    @POST("password_self.php")
    suspend fun passwordSelf(@Body body: JsonObject): UserOpResponse

    /**
     * A GET on ai_reply.php with models=1 fetches the model list, while a POST to the same file
     * through aiReply produces a reply.
     */
    @GET("ai_reply.php")
    suspend fun aiModels(@Query("models") models: Int = 1): AiModelsResponse

    /**
     * aiReply is allowed 150 seconds.
     */
    @Headers("X-Ellavel-Timeout: 150")
    @POST("ai_reply.php")
    suspend fun aiReply(@Body body: JsonObject): AiReplyResponse

    /**
     * The upload carries only the file part, with no entity fields, and asks for the 600-second
     * timeout.
     */
    @Headers("X-Ellavel-Timeout: 600")
    @Multipart
    @POST("parties_upload.php")
    suspend fun partiesUpload(@Part file: MultipartBody.Part): PartiesUploadResponse

    /**
     * The default type "finance" makes this a finance listing on data_list.php.
     */
    @GET("data_list.php")
    suspend fun financeList(@Query("type") type: String = "finance"): FinanceListResponse

    /**
     * finance_save.php serves six methods: save, delete, and adding, deleting and renaming a
     * category. Only the request class tells them apart.
     */
    @POST("finance_save.php")
    suspend fun financeSave(@Body body: FinanceSaveRequest): GenericResponse

    /**
     * Deletion posts to the same finance_save.php.
     */
    @POST("finance_save.php")
    suspend fun financeDelete(@Body body: FinanceDeleteRequest): GenericResponse

    /**
     * finance_settings.php is a separate GET with no parameters.
     */
    @GET("finance_settings.php")
    suspend fun financeSettings(): FinanceSettingsResponse

    /**
     * The three category operations all decode into CategoryOpResponse.
     */
    @POST("finance_save.php")
    suspend fun financeAddCategory(@Body body: CategoryAddRequest): CategoryOpResponse

    /**
     * Category deletion through finance_save.php.
     */
    @POST("finance_save.php")
    suspend fun financeDelCategory(@Body body: CategoryDelRequest): CategoryOpResponse

    /**
     * Category rename through finance_save.php.
     */
    @POST("finance_save.php")
    suspend fun financeRenameCategory(@Body body: CategoryRenameRequest): CategoryOpResponse

    /**
     * The month string goes to the server unchanged and is not checked on the client.
     */
    @GET("finance_summary.php")
    suspend fun financeSummary(@Query("month") month: String): FinanceSummaryResponse

    /**
     * funnelLinks asks for 90 seconds. Because a null code is omitted from the query, leaving code
     * at its default requests links without a code filter.
     */
    @GET("funnel_read.php")
    @Headers("X-Ellavel-Timeout: 90")
    suspend fun funnelLinks(
        @Query("a") a: String = "links",
        @Query("code") code: String? = null,
        @Query("limit") limit: Int = 20,
        @Query("offset") offset: Int = 0,
        @Query("days") days: Int = 90,
        @Query("chart_days") chartDays: Int = 14,
        @Query("stats") stats: Int = 1,
    ): FunnelLinksResponse

    /**
     * campaignId has no default, so every call must supply one.
     */
    @GET("funnel_read.php")
    suspend fun funnelSteps(
        @Query("a") a: String = "funnel",
        @Query("campaign_id") campaignId: String,
    ): FunnelStepsResponse

    // ── Идеи ──────────────────────────────────────────────────────────

    @POST("ideas_save.php")
    suspend fun ideaSave(@Body body: IdeaSaveRequest): GenericResponse

    /**
     * ideaSave and ideaAction share ideas_save.php, and both parse into GenericResponse.
     */
    @POST("ideas_save.php")
    suspend fun ideaAction(@Body body: IdeaActionRequest): GenericResponse

    /** Список идей по типу. GET data_list.php?type=... */
    @GET("data_list.php")
    suspend fun ideasList(@Query("type") type: String = "ideas"): IdeaListResponse

    /** Актуальная версия приложения. */
    @GET("app_version.php")
    suspend fun appVersion(): AppVersionResponse

    // ── Скрипты ───────────────────────────────────────────────────────

    @GET("scripts_list.php")
    suspend fun scriptsList(): ScriptsResponse

    /**
     * Four methods post to scripts_save.php (script save and delete, group save and delete). All
     * return ScriptOpResponse.
     */
    @POST("scripts_save.php")
    suspend fun scriptSave(@Body body: ScriptSaveRequest): ScriptOpResponse

    /**
     * Script deletion reuses scripts_save.php.
     */
    @POST("scripts_save.php")
    suspend fun scriptDelete(@Body body: ScriptDeleteRequest): ScriptOpResponse

    /**
     * Saving a group goes through scripts_save.php as well.
     */
    @POST("scripts_save.php")
    suspend fun scriptGroupSave(@Body body: GroupSaveRequest): ScriptOpResponse

    /**
     * Deleting a group goes through scripts_save.php too.
     */
    @POST("scripts_save.php")
    suspend fun scriptGroupDelete(@Body body: GroupDeleteRequest): ScriptOpResponse

    // ── Сайт · Посещения ─────────────────────────────────────────────

    @GET("data_list.php")
    suspend fun visits(@Query("type") type: String = "visits"): VisitsResponse

    // ── Сайт · Номера телефонов (binotel) ─────────────────────────────

    /** Текущее состояние АТС. */
    @GET("binotel_current.php")
    suspend fun binotelCurrent(): BinotelCurrentResponse

    // ── Сайт · Рекламные кампании ────────────────────────────────────

    @GET("data_list.php")
    suspend fun campaignsHistory(@Query("type") type: String = "campaigns"): CampaignHistoryResponse

    /**
     * Templates are read from campaign_templates_list.php but written to
     * campaign_template_save.php.
     */
    @GET("campaign_templates_list.php")
    suspend fun campaignTemplates(): CampaignTemplatesResponse

    /**
     * Saving a template returns CampaignTemplateSaveResponse.
     */
    @POST("campaign_template_save.php")
    suspend fun campaignTemplateSave(@Body body: CampaignTemplateSaveRequest): CampaignTemplateSaveResponse

    /**
     * Deletion posts to the save endpoint and parses into the same CampaignTemplateSaveResponse.
     */
    @POST("campaign_template_save.php")
    suspend fun campaignTemplateDelete(@Body body: CampaignTemplateDeleteRequest): CampaignTemplateSaveResponse

    // ── Сайт · Переписки (Viber) ─────────────────────────────────────

    /** Список Viber-чатов. */
    @GET("data_list.php")
    suspend fun viberList(@Query("type") type: String = "viber"): ViberListResponse

    /** Отметить Viber-чат прочитанным. Тело ответа не используется. */
    @GET("stat.php")
    suspend fun viberMarkRead(@Query("phone") phone: String): ResponseBody

    /** Сохранить метаданные чата. */
    @POST("viber_meta.php")
    suspend fun viberMeta(@Body body: ViberMetaRequest): GenericResponse

    /** Отправить ответ в Viber-чат. */
    @POST("viber_reply.php")
    suspend fun viberReply(@Body body: ViberReplyRequest): GenericResponse

    /** Отправка в Viber по номеру без открытого чата. */
    @POST("viber_reply.php")
    suspend fun viberSend(@Body body: ViberReplyRequest): ViberSendResponse

    /** Метка времени последних Viber-сообщений (action=viber_ts). */
    @GET("api.php")
    suspend fun viberTs(@Query("action") action: String = "viber_ts"): ViberTsResponse

    /** Метка времени последних Telegram-сообщений. См. viberTs. */
    @GET("tg_ts.php")
    suspend fun tgTs(): TgTsResponse

    // ── Партии ───────────────────────────────────────────────────────

    @POST("parties.php")
    suspend fun partiesCard(@Body body: JsonObject): PartiesCardResponse

    /**
     * partiesCard, partiesList, partiesOp, partiesStats and partiesTake all post to parties.php,
     * selected by body. Their timeouts vary: none here, 120, 600, none, 180.
     */
    @Headers("X-Ellavel-Timeout: 120")
    @POST("parties.php")
    suspend fun partiesList(@Body body: JsonObject): PartiesListResponse

    /**
     * partiesOp requests the longest timeout of the parties calls, 600 seconds.
     */
    @Headers("X-Ellavel-Timeout: 600")
    @POST("parties.php")
    suspend fun partiesOp(@Body body: JsonObject): PartiesOpResponse

    /**
     * No timeout header is set, so this call runs with the client's default timeout.
     */
    @POST("parties.php")
    suspend fun partiesStats(@Body body: JsonObject): PartiesStatsResponse

    /**
     * partiesTake asks for 180 seconds.
     */
    @Headers("X-Ellavel-Timeout: 180")
    @POST("parties.php")
    suspend fun partiesTake(@Body body: JsonObject): PartiesTakeResponse

    /**
     * tgRead is one more tg_chats.php operation with a raw body, even though it sits among the
     * parties methods.
     */
    @POST("tg_chats.php")
    suspend fun tgRead(@Body body: JsonObject): TgReadResponse

    /** Регистрация FCM device token на сервере. */
    @POST("fcm_register.php")
    suspend fun registerFcm(@Body body: RegisterTokenRequest): GenericResponse
}
