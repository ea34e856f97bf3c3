/*
 * Creates and holds one shared set of stores and repositories for the app. init takes the
 * application context, builds SessionStore and CredentialStore, and passes them with appScope to
 * Network.build. The api returned from that call goes to every repository. AuthRepository also
 * receives the http client and both stores. Outside code reads the ready instances through these
 * properties.
 */
package systems.ellavel.app.data

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** Ручной DI: хранит сторы и репозитории приложения.
 *  init должен отработать до первого обращения к геттерам, иначе они бросят исключение. */
object ServiceLocator {

    /** Application-scoped scope (SupervisorJob + IO), передаётся в сетевой слой. */
    val appScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Each lateinit property below has a private setter, so only init can assign it; other code
     * can read an instance but never replace it.
     */
    lateinit var sessionStore: SessionStore
        private set
    lateinit var authRepository: AuthRepository
        private set
    lateinit var dashboardRepository: DashboardRepository
        private set
    lateinit var tasksRepository: TasksRepository
        private set
    lateinit var chatRepository: ChatRepository
        private set
    lateinit var pushRepository: PushRepository
        private set
    lateinit var crmRepository: CrmRepository
        private set
    lateinit var leadsRepository: LeadsRepository
        private set
    lateinit var financeRepository: FinanceRepository
        private set
    lateinit var ideasRepository: IdeasRepository
        private set
    lateinit var viberRepository: ViberRepository
        private set
    lateinit var telegramRepository: TelegramRepository
        private set
    lateinit var partiesRepository: PartiesRepository
        private set
    lateinit var invoicesRepository: InvoicesRepository
        private set
    lateinit var dealsRepository: DealsRepository
        private set
    lateinit var campaignsRepository: CampaignsRepository
        private set
    lateinit var scriptsRepository: ScriptsRepository
        private set
    lateinit var remindersRepository: RemindersRepository
        private set
    lateinit var sectionRepository: SectionRepository
        private set
    lateinit var usersAdminRepository: UsersAdminRepository
        private set
    lateinit var teamChatRepository: TeamChatRepository
        private set
    lateinit var adsRepository: AdsRepository
        private set
    lateinit var filesRepository: FilesRepository
        private set
    lateinit var funnelReadRepository: FunnelReadRepository
        private set
    lateinit var updateRepository: UpdateRepository
        private set
    lateinit var workRepository: WorkRepository
        private set
    lateinit var credentialStore: CredentialStore
        private set

    /**
     * Calling init again replaces every store and repository with new instances on a new network
     * setup, while appScope stays the same; code still holding earlier references keeps the old
     * objects.
     */
    fun init(context: Context) {
        // The application context lives as long as the process, so the long-lived stores do not
        // keep a passed-in Activity or other short-lived context alive.
        val appContext = context.applicationContext
        sessionStore = SessionStore(appContext)
        // Both stores are created before Network.build because that call takes them as arguments.
        credentialStore = CredentialStore(appContext)
        // The result is destructured into the http client and the api; only AuthRepository uses
        // the client directly.
        val (httpClient, api) = Network.build(
            sessionStore = sessionStore,
            credentials = credentialStore,
            scope = appScope,
        )
        // If any constructor from here on throws, init stops there, and every property not yet
        // assigned stays uninitialized and throws when read.
        authRepository = AuthRepository(httpClient, api, sessionStore, credentialStore)
        dashboardRepository = DashboardRepository(api)
        tasksRepository = TasksRepository(api)
        chatRepository = ChatRepository(api)
        pushRepository = PushRepository(api)
        sectionRepository = SectionRepository(api)
        crmRepository = CrmRepository(api)
        leadsRepository = LeadsRepository(api)
        financeRepository = FinanceRepository(api)
        ideasRepository = IdeasRepository(api)
        viberRepository = ViberRepository(api)
        telegramRepository = TelegramRepository(api)
        partiesRepository = PartiesRepository(api)
        invoicesRepository = InvoicesRepository(api)
        dealsRepository = DealsRepository(api)
        campaignsRepository = CampaignsRepository(api)
        scriptsRepository = ScriptsRepository(api)
        remindersRepository = RemindersRepository(api)
        usersAdminRepository = UsersAdminRepository(api)
        teamChatRepository = TeamChatRepository(api)
        adsRepository = AdsRepository(api)
        filesRepository = FilesRepository(api)
        funnelReadRepository = FunnelReadRepository(api)
        updateRepository = UpdateRepository(api)
        // Assignment order does not matter between repositories, since each one depends only on
        // values built above.
        workRepository = WorkRepository(api)
    }
}
