/*
 * Decides between the splash, the login screen and the signed-in shell from the auth view model's
 * state, and builds the shell's navigation. AuthenticatedApp creates one nav graph with a
 * destination for each section. Every tab, sidebar and notification request goes through a single
 * tab-style navTo, while links inside screens push plain entries. Which tabs appear depends on
 * both the graph and UserSession's rights, and a stored preference picks the sidebar or the bottom
 * bar to show them. Unread counts come from a shared badge view model polled on each resume, and
 * logout runs in the outer scope so it can finish after the shell leaves composition.
 */
package systems.ellavel.app.ui

import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.People
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.createGraph
import kotlinx.coroutines.launch
import systems.ellavel.app.Deeplink
import systems.ellavel.app.R
import systems.ellavel.app.data.CrmDraft
import systems.ellavel.app.data.FcmRegistrar
import systems.ellavel.app.data.ServiceLocator
import systems.ellavel.app.ui.components.DetailScaffold
import systems.ellavel.app.ui.components.EllavelTopBar
import systems.ellavel.app.ui.components.SidebarGroup
import systems.ellavel.app.ui.components.SidebarItem
import systems.ellavel.app.ui.screens.ChatDetailScreen
import systems.ellavel.app.ui.screens.ChatScreen
import systems.ellavel.app.ui.screens.DashboardScreen
import systems.ellavel.app.ui.components.UpdateBanner
import systems.ellavel.app.ui.screens.EllavelSplash
import systems.ellavel.app.ui.screens.LoginScreen
import systems.ellavel.app.ui.screens.MoreScreen
import systems.ellavel.app.ui.screens.SettingsScreen
import systems.ellavel.app.ui.theme.Dimens

/** The app: the sign-in gate, then the sections. [deeplink] is opened once and handed back through [onDeeplinkConsumed]. */
@Composable
fun EllavelApp(deeplink: Deeplink?, onDeeplinkConsumed: () -> Unit) {
    val authVm: AuthViewModel = viewModel()
    // This scope belongs to EllavelApp, which stays composed when the state turns Unauthenticated,
    // so the logout coroutine is not cancelled when AuthenticatedApp, which starts it, leaves
    // composition.
    val scope = rememberCoroutineScope()
    // Each state replaces the whole screen; Checking shows the splash until the auth view model
    // settles on one of the other two.
    when (authVm.state) {
        AuthUi.Checking -> EllavelSplash()
        AuthUi.Unauthenticated -> LoginScreen(onLoggedIn = authVm::onAuthenticated)
        AuthUi.Authenticated -> AuthenticatedApp(deeplink, onDeeplinkConsumed, logout = {
            scope.launch {
                // The token is dropped while the session still stands.
                FcmRegistrar.unregister()
                logoutAction()
                UserSession.clear()
                // The state flips last, so the login screen appears only after the session has
                // been cleared.
                authVm.onLoggedOut()
            }
        })
    }
}

/** The tabs in bar order; a tab shows when its screen is in the graph and the user may open it. */
private val tabs = listOf(
    SidebarItem("dashboard", "Головна", Icons.Filled.Home),
    SidebarItem("crm", "CRM", Icons.Filled.People),
    SidebarItem("viber", "Viber", Icons.AutoMirrored.Filled.Chat),
    SidebarItem("chats", "Чати", Icons.Filled.Forum),
    SidebarItem("tasks", "Задачі", Icons.Filled.CheckCircle),
    SidebarItem("more", "Ще", Icons.Filled.MoreHoriz),
)

/** The route a notification's link opens. */
private fun Deeplink.route(): String? = when (this) {
    // A blank Telegram key opens the Telegram list; any other key is URL-encoded into one segment
    // of tgchat/{key}. Besides returning crm, the Crm case stores the client id in
    // CrmDraft.openId, so every call to route() has that side effect.
    Deeplink.TeamChat -> "teamchat"
    Deeplink.Leads -> "leads"
    is Deeplink.Telegram -> if (key.isBlank()) "telegram" else "tgchat/" + Uri.encode(key)
    is Deeplink.Viber -> "viberchat/$phone"
    is Deeplink.SiteChat -> "sitechat/$visitorId"
    is Deeplink.Crm -> { CrmDraft.openId = id; "crm" }
    Deeplink.ChatsFallback -> "chats"
    // AppUpdate has no screen; null tells the caller there is nothing to navigate to.
    Deeplink.AppUpdate -> null
}

/**
 * Signed-in shell: owns the nav controller and graph, the badge view model and the layout
 * preferences, and passes logout down to the profile route.
 */
@Composable
private fun AuthenticatedApp(deeplink: Deeplink?, onDeeplinkConsumed: () -> Unit, logout: () -> Unit) {
    val nav = rememberNavController()
    val badgeVm: UnreadBadgeViewModel = viewModel()
    // Until the stored preferences arrive, the sidebar layout is shown, expanded.
    val navSide by ServiceLocator.sessionStore.navSideFlow.collectAsState(initial = true)
    val collapsed by ServiceLocator.sessionStore.sbCollapsedFlow.collectAsState(initial = false)
    val scope = rememberCoroutineScope()
    // Null until the graph is set; read from back-stack state, so it updates after each navigation
    // and drives both the highlighting and the title.
    val current = nav.currentBackStackEntryAsState().value?.destination?.route

    // Tab-style: one copy of each section, the start section at the bottom of the stack.
    val navTo: (String) -> Unit = { route ->
        // Sections whose screens are not in this build have no destination; opening one does nothing.
        runCatching {
            // popUpTo the start destination with saveState, plus restoreState, keeps one saved
            // stack per section: going from crm to tasks saves crm's stack and gives it back on
            // the next crm visit; launchSingleTop stops a repeated tap from stacking a second
            // copy.
            nav.navigate(route) {
                popUpTo(nav.graph.findStartDestination().id) { saveState = true }
                launchSingleTop = true
                restoreState = true
            }
        }
    }
    // Back action for the detail scaffolds; pops one entry and drops the Boolean that popBackStack
    // returns.
    val back: () -> Unit = { nav.popBackStack() }
    // The dashboard's cards open only the sections the user may open.
    val open: (String) -> Unit = { if (UserSession.canRoute(it)) navTo(it) }
    // The first tab the user may open ("more" at worst); a restored session's rights come with its profile.
    val start = tabs.first { UserSession.canRoute(it.route) }.route
    // Keyed on nav and start, so the graph is built again only when a recomposition sees a
    // different first permitted tab, and the new graph starts there.
    val graph = remember(nav, start) {
        nav.createGraph(startDestination = start) {
            composable("dashboard") {
                // Cards go through open, so a section the user may not open is ignored; only the
                // profile link skips that check and pushes profile directly.
                DashboardScreen(
                    onOpenProfile = { nav.navigate("profile") },
                    onOpenViber = { open("viber") },
                    onOpenChats = { open("chats") },
                    onOpenCrm = { open("crm") },
                    onOpenVisits = { open("visits") },
                    onOpenLeads = { open("leads") },
                    onOpenFunnel = { open("funnel") },
                    onOpenTasks = { open("tasks") },
                    onOpenCalls = { open("calls") },
                )
            }
            // Sections chosen here go straight to navTo; settings and profile are pushed on top of
            // the current stack.
            composable("more") {
                MoreScreen(
                    onOpenSection = navTo,
                    onSettings = { nav.navigate("settings") },
                    onProfile = { nav.navigate("profile") },
                    telegramBadge = badgeVm.telegram,
                )
            }
            // Route objects are built on each composition and invoked with the destination's
            // AnimatedContentScope and back-stack entry; most wrap their screen in DetailScaffold,
            // but the crm and viber routes are handed no back action.
            composable("profile") { MericAppProfileRoute(back, nav, logout)(this, it) }
            composable("settings") { DetailScaffold(back) { SettingsScreen() } }
            composable("crm") { MericAppCrmRoute(nav)(this, it) }
            composable("leads") { MericAppLeadsRoute(back, nav)(this, it) }
            composable("teamchat") { MericAppTeamChatRoute(back)(this, it) }
            composable("funnel") { MericAppFunnelRoute(back)(this, it) }
            composable("visits") { MericAppVisitsRoute(back)(this, it) }
            composable("ads") { AdsDetailRoute(back, it) }
            composable("scripts") { ScriptsDetailRoute(back, it) }
            composable("users") { DetailScaffold(back, ComposableSingletons.usersContent) }
            composable("tasks", content = ComposableSingletons.tasksDestination)
            composable("ideas") { IdeasDetailRoute(back, it) }
            composable("actions") { MericAppActionsRoute(back, nav)(this, it) }
            composable("web") { MericAppWebRoute(back)(this, it) }
            composable("invoices") { MericAppInvoicesRoute(back)(this, it) }
            composable("campaigns") { MericAppCampaignsRoute(back)(this, it) }
            composable("remcal") { MericAppRemindersCalendarRoute(back, nav)(this, it) }
            composable("telegram") { MericAppTelegramRoute(back, nav, badgeVm, navTo)(this, it) }
            // The key segment arrives URL-encoded, both from route() and from the CRM screen.
            composable("tgchat/{key}") { MericAppTelegramChatRoute(back, badgeVm, navTo, nav)(this, it) }
            composable("marketing2") { MericAppMarketingRoute(back)(this, it) }
            composable("parties") { MericAppPartiesRoute(back, navTo)(this, it) }
            composable("deals") { DealsDetailRoute(back, nav, it) }
            composable("finance") { FinanceDetailRoute(back, nav, it) }
            composable("calls") { CallsDetailRoute(back, navTo, it) }
            composable("viber") { MericAppViberRoute(nav, badgeVm)(this, it) }
            composable("viberchat/{phone}") { MericAppViberChatRoute(back, badgeVm, nav)(this, it) }
            // Opening a visitor pushes sitechat/<id> on top of the chats stack.
            composable("chats") { ChatScreen({ vid -> nav.navigate("sitechat/$vid") }, null) }
            composable("sitechat/{vid}") { entry ->
                DetailScaffold(back) {
                    // A missing vid argument becomes an empty id; the callbacks poll the badges,
                    // or push deals or crm.
                    ChatDetailScreen(entry.arguments?.getString("vid").orEmpty(), { badgeVm.poll() }, { nav.navigate("deals") }, { nav.navigate("crm") })
                }
            }
        }
    }

    // A session restored at a cold start has no profile yet.
    LaunchedEffect(Unit) { if (!UserSession.loaded) UserSession.refresh() }
    // Keyed on the link, so each new value runs once; if the caller then passes null after
    // onDeeplinkConsumed, the rerun returns at once. Example: Crm with id 42 sets CrmDraft.openId
    // to 42, then opens crm tab-style.
    LaunchedEffect(deeplink) {
        if (deeplink == Deeplink.AppUpdate) {
            // A forced update check, then the link is consumed; route() gives null for AppUpdate,
            // so the code below returns without navigating.
            AppUpdate.check(force = true)
            onDeeplinkConsumed()
        }
        val route = deeplink?.route() ?: return@LaunchedEffect
        // navTo swallows a missing destination, so the link is consumed even when its section
        // cannot open.
        navTo(route)
        onDeeplinkConsumed()
    }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Keyed on the lifecycle; each resume, including the one delivered when the observer is added
    // to an already resumed owner, polls the unread counts and runs an unforced update check.
    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_RESUME) { badgeVm.poll(); scope.launch { AppUpdate.check() } } }
        lifecycle.addObserver(observer)
        ObserverDisposable(lifecycle, observer)
    }

    // A tab shows only if both checks hold; failing either hides it from the bar and the sidebar
    // alike.
    val shown = tabs.filter { graph.findNode(it.route) != null && UserSession.canRoute(it.route) }
    // Only viber and chats carry counts; the other tabs never get a badge.
    val unread = mapOf("viber" to badgeVm.viber, "chats" to badgeVm.chats)
    Scaffold(
        topBar = {
            Column {
                // The title is the current tab's label, or the app name on any non-tab route such
                // as profile or a chat.
                EllavelTopBar(shown.firstOrNull { it.route == current }?.label ?: stringResource(R.string.app_name))
                UpdateBanner(Modifier.padding(Dimens.sm))
            }
        },
        bottomBar = {
            if (!navSide) NavigationBar {
                // Badges appear only for counts above zero; zero or no entry shows a plain icon.
                shown.forEach { tab ->
                    NavigationBarItem(
                        selected = current == tab.route,
                        onClick = { navTo(tab.route) },
                        icon = {
                            BadgedBox(badge = { unread[tab.route]?.takeIf { it > 0 }?.let { Badge { TabBarUnreadBadge(it) } } }) {
                                // No description here, because the label text below names the tab.
                                Icon(tab.icon, contentDescription = null)
                            }
                        },
                        label = { Text(tab.label) },
                    )
                }
            }
        },
    ) { padding ->
        Row(Modifier.fillMaxSize().padding(padding)) {
            // One group holding the shown tabs; the collapse toggle writes the opposite of the
            // current collapsed value to the session store, and the flow feeds the new value back.
            if (navSide) Sidebar(
                listOf(SidebarGroup("Розділи", shown)), current, unread, collapsed,
                onCollapse = { scope.launch { ServiceLocator.sessionStore.setSbCollapsed(!collapsed) } },
                onOpen = navTo,
            )
            // Takes the width left over after the sidebar, or all of it when the bottom bar is
            // used.
            NavHost(nav, graph, Modifier.weight(1f))
        }
    }
}

/**
 * Vertical list of grouped sections: 56 dp wide with icons only when collapsed, 180 dp with group
 * titles, labels and unread counts when expanded.
 */
@Composable
private fun Sidebar(
    groups: List<SidebarGroup>,
    current: String?,
    unread: Map<String, Int>,
    collapsed: Boolean,
    onCollapse: () -> Unit,
    onOpen: (String) -> Unit,
) {
    Column(Modifier.width(if (collapsed) 56.dp else 180.dp).fillMaxHeight()) {
        // The arrow points right to expand and left to collapse.
        IconButton(onClick = onCollapse) {
            Icon(
                if (collapsed) Icons.AutoMirrored.Filled.KeyboardArrowRight else Icons.AutoMirrored.Filled.KeyboardArrowLeft,
                contentDescription = if (collapsed) "Розгорнути" else "Згорнути",
            )
        }
        groups.forEach { group ->
            if (!collapsed) Text(
                group.title, Modifier.padding(horizontal = Dimens.lg, vertical = Dimens.xs),
                color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall,
            )
            // The item for the current route is tinted primary in both icon and label.
            group.items.forEach { item ->
                val color = if (item.route == current) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface
                Row(
                    Modifier.fillMaxWidth().clickable { onOpen(item.route) }.padding(horizontal = Dimens.lg, vertical = Dimens.sm),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The icon carries the label as its description only when collapsed, since the
                    // text is hidden then.
                    Icon(item.icon, contentDescription = if (collapsed) item.label else null, tint = color)
                    if (!collapsed) {
                        Text(item.label, Modifier.padding(start = Dimens.sm), color = color)
                        // The spacer pushes the unread count to the row's right edge.
                        Spacer(Modifier.weight(1f))
                        unread[item.route]?.takeIf { it > 0 }?.let { TabBarUnreadBadge(it) }
                    }
                }
            }
        }
    }
}
