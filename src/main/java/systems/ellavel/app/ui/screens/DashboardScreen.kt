/*
 * Draws the "Огляд" start tab from DashboardViewModel. vm.state chooses a loading view, an error
 * with retry, or the loaded list, each with the same navigation callbacks and the online, unread
 * Viber and overdue counters. The loaded list lays its cards out in a LazyColumn under
 * pull-to-refresh. It uses the full width below 600 dp of available space, and a centred column no
 * wider than 720 dp otherwise. dashboardItems fixes the card order. DashCard and Line give every
 * card the same title-and-figure header and one-line rows.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import java.time.LocalDate
import java.time.ZoneId
import systems.ellavel.app.data.CallRecord
import systems.ellavel.app.data.StatsResponse
import systems.ellavel.app.data.TaskItem
import systems.ellavel.app.data.ViberThread
import systems.ellavel.app.ui.DashboardUi
import systems.ellavel.app.ui.DashboardViewModel
import systems.ellavel.app.ui.PeriodController
import systems.ellavel.app.ui.UserSession
import systems.ellavel.app.ui.components.EllavelCard
import systems.ellavel.app.ui.components.EllavelChip
import systems.ellavel.app.ui.components.ErrorView
import systems.ellavel.app.ui.components.LoadingView
import systems.ellavel.app.ui.components.StatusPill
import systems.ellavel.app.ui.theme.Dimens
import systems.ellavel.app.ui.theme.EllavelBlue
import systems.ellavel.app.ui.theme.EllavelCoral
import systems.ellavel.app.ui.theme.EllavelGreen
import systems.ellavel.app.ui.theme.EllavelPurple

/** The start tab "Огляд": the period's figures and what waits in Viber, tasks and calls; each card opens its section. */
@Composable
fun DashboardScreen(
    onOpenProfile: () -> Unit,
    onOpenViber: () -> Unit,
    onOpenChats: () -> Unit,
    onOpenCrm: () -> Unit,
    onOpenVisits: () -> Unit,
    onOpenLeads: () -> Unit,
    onOpenFunnel: () -> Unit,
    onOpenTasks: () -> Unit,
    onOpenCalls: () -> Unit,
    vm: DashboardViewModel = viewModel(),
) {
    val period = PeriodController.period
    // Label for the current period key from Periods.ALL, or the key itself if it isn't listed.
    val label = Periods.ALL.firstOrNull { it.first == period }?.second ?: period
    // Ready gets only the first three tasks, true for the period picker, and a period callback
    // that casts its argument to String for vm.load. Loading and Failed get the label or message
    // with the same callbacks and counters.
    when (val s = vm.state) {
        DashboardUi.Loading -> DashboardScreenLoading(
            label, onOpenProfile, onOpenViber, onOpenChats, onOpenCrm, onOpenVisits, onOpenLeads, onOpenFunnel,
            onOpenTasks, onOpenCalls, vm, vm.online, vm.viberUnread, vm.overdueCount,
        )()
        is DashboardUi.Failed -> DashboardScreenFailed(
            s.message, onOpenProfile, onOpenViber, onOpenChats, onOpenCrm, onOpenVisits, onOpenLeads, onOpenFunnel,
            onOpenTasks, onOpenCalls, vm, vm.online, vm.viberUnread, vm.overdueCount,
        )()
        is DashboardUi.Ready -> DashboardScreenReady(
            s.data, vm.online, period, vm.tasks.take(3), { vm.load(it as String) }, onOpenProfile, onOpenViber, vm,
            onOpenChats, onOpenCrm, true, onOpenVisits, onOpenLeads, onOpenFunnel, onOpenTasks, onOpenCalls,
            vm.online, vm.viberUnread, vm.overdueCount,
        )()
    }
}

/** While the figures load: the header over a spinner. */
@Composable
fun DashboardLoading(
    label: String,
    onOpenProfile: () -> Unit, onOpenViber: () -> Unit, onOpenChats: () -> Unit, onOpenCrm: () -> Unit,
    onOpenVisits: () -> Unit, onOpenLeads: () -> Unit, onOpenFunnel: () -> Unit, onOpenTasks: () -> Unit, onOpenCalls: () -> Unit,
    viewModel: DashboardViewModel, onlineCount: Int, viberUnread: Int, overdueCount: Int,
) {
    // The header and the period label stay on top while LoadingView fills the rest.
    Column(Modifier.fillMaxSize().padding(Dimens.lg)) {
        Header(onlineCount, onOpenProfile)
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant)
        LoadingView()
    }
}

/** The figures failed to load: the header over the error, [message], with a retry. */
@Composable
fun DashboardFailed(
    message: String,
    onOpenProfile: () -> Unit, onOpenViber: () -> Unit, onOpenChats: () -> Unit, onOpenCrm: () -> Unit,
    onOpenVisits: () -> Unit, onOpenLeads: () -> Unit, onOpenFunnel: () -> Unit, onOpenTasks: () -> Unit, onOpenCalls: () -> Unit,
    viewModel: DashboardViewModel, onlineCount: Int, viberUnread: Int, overdueCount: Int,
) {
    Column(Modifier.fillMaxSize().padding(Dimens.lg)) {
        Header(onlineCount, onOpenProfile)
        // The header stays so the profile remains reachable; retry reloads with
        // PeriodController.serverPeriod.
        ErrorView(message) { viewModel.load(PeriodController.serverPeriod) }
    }
}

/** The loaded dashboard: one column on a phone, a centred one on a wide screen; its spinner follows viewModel.refreshing. */
@Composable
fun DashboardReady(
    stats: StatsResponse, online: Int, period: String, tasks: List<*>, onPeriod: (Any?) -> Unit,
    onOpenProfile: () -> Unit, onOpenViber: () -> Unit, viewModel: DashboardViewModel, onOpenChats: () -> Unit,
    onOpenCrm: () -> Unit, showPeriodPicker: Boolean, onOpenVisits: () -> Unit, onOpenLeads: () -> Unit,
    onOpenFunnel: () -> Unit, onOpenTasks: () -> Unit, onOpenCalls: () -> Unit,
    onlineCount: Int, viberUnread: Int, overdueCount: Int,
) {
    // BoxWithConstraints measures the space this view is given, not the screen, so a narrow
    // container gets the phone layout even on a large device.
    BoxWithConstraints {
        // From 600 dp the wide list is used; for example, 800 dp gives a 720 dp column centred
        // with 40 dp on each side.
        if (maxWidth >= 600.dp) DashboardScreenWideList(
            stats, online, period, tasks, onPeriod, onOpenProfile, onOpenViber, viewModel, onOpenChats, onOpenCrm,
            showPeriodPicker, viewModel.refreshing, onOpenVisits, onOpenLeads, onOpenFunnel, onOpenTasks, onOpenCalls,
            onlineCount, viberUnread, overdueCount,
        )() else DashboardScreenList(
            stats, online, period, tasks, onPeriod, onOpenProfile, onOpenViber, viewModel, onOpenChats, onOpenCrm,
            showPeriodPicker, viewModel.refreshing, onOpenVisits, onOpenLeads, onOpenFunnel, onOpenTasks, onOpenCalls,
            onlineCount, viberUnread, overdueCount,
        )()
    }
}

/** The dashboard list under pull-to-refresh. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DashboardList(
    stats: StatsResponse, online: Int, period: String, tasks: List<*>, onPeriod: (Any?) -> Unit,
    onOpenProfile: () -> Unit, onOpenViber: () -> Unit, viewModel: DashboardViewModel, onOpenChats: () -> Unit,
    onOpenCrm: () -> Unit, showPeriodPicker: Boolean, refreshing: Boolean, onOpenVisits: () -> Unit, onOpenLeads: () -> Unit,
    onOpenFunnel: () -> Unit, onOpenTasks: () -> Unit, onOpenCalls: () -> Unit,
    onlineCount: Int, viberUnread: Int, overdueCount: Int,
) {
    // Pulling calls viewModel.refresh. The indicator follows refreshing, which the caller reads
    // from viewModel.refreshing, so it stops only when the view model clears that flag.
    PullToRefreshBox(isRefreshing = refreshing, onRefresh = viewModel::refresh, modifier = Modifier.fillMaxSize()) {
        LazyColumn(
            Modifier.fillMaxSize(),
            contentPadding = PaddingValues(Dimens.lg),
            verticalArrangement = Arrangement.spacedBy(Dimens.md),
        ) {
            // Adds every card into this LazyColumn's scope, passing the callbacks and data through
            // unchanged.
            DashboardScreenItems(
                online, onOpenProfile, period, onPeriod, showPeriodPicker, viewModel, onOpenViber, onOpenChats, onOpenCrm,
                stats, onOpenVisits, onOpenLeads, onOpenFunnel, tasks, onOpenTasks, onOpenCalls,
            )(this)
        }
    }
}

/** The same list, kept to a readable width on a wide screen. */
@Composable
fun DashboardWideList(
    stats: StatsResponse, online: Int, period: String, tasks: List<*>, onPeriod: (Any?) -> Unit,
    onOpenProfile: () -> Unit, onOpenViber: () -> Unit, viewModel: DashboardViewModel, onOpenChats: () -> Unit,
    onOpenCrm: () -> Unit, showPeriodPicker: Boolean, refreshing: Boolean, onOpenVisits: () -> Unit, onOpenLeads: () -> Unit,
    onOpenFunnel: () -> Unit, onOpenTasks: () -> Unit, onOpenCalls: () -> Unit,
    onlineCount: Int, viberUnread: Int, overdueCount: Int,
) {
    // TopCenter keeps the capped list centred and starting at the top.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        // Caps the width at 720 dp; below that the list takes the full width, so 650 dp stays 650
        // dp.
        Box(Modifier.widthIn(max = 720.dp)) {
            DashboardList(
                stats, online, period, tasks, onPeriod, onOpenProfile, onOpenViber, viewModel, onOpenChats, onOpenCrm,
                showPeriodPicker, refreshing, onOpenVisits, onOpenLeads, onOpenFunnel, onOpenTasks, onOpenCalls,
                onlineCount, viberUnread, overdueCount,
            )
        }
    }
}

/** The dashboard's items: header, greeting with the period picker, focus, the period's figures, Viber, tasks, calls. */
fun dashboardItems(
    online: Int, onOpenProfile: () -> Unit, period: String, onPeriod: (Any?) -> Unit, showPeriodPicker: Boolean,
    viewModel: DashboardViewModel, onOpenViber: () -> Unit, onOpenChats: () -> Unit, onOpenCrm: () -> Unit,
    stats: StatsResponse, onOpenVisits: () -> Unit, onOpenLeads: () -> Unit, onOpenFunnel: () -> Unit, tasks: List<*>,
    onOpenTasks: () -> Unit, onOpenCalls: () -> Unit, listScope: LazyListScope,
) = with(listScope) {
    // One lazy item per card, in this order; a LazyColumn composes each card only while it is in
    // view.
    item { DashboardScreenHeaderItem(online, onOpenProfile)(this) }
    item { DashboardScreenGreetingItem(period, onPeriod, showPeriodPicker)(this) }
    item { DashboardScreenFocusItem(viewModel, onOpenViber, onOpenChats, onOpenCrm)(this) }
    item { StatsCard(stats, onOpenVisits, onOpenLeads, onOpenFunnel) }
    item { DashboardScreenViberItem(viewModel, onOpenViber)(this) }
    // filterIsInstance keeps only TaskItem entries from the untyped list and drops anything else.
    item { DashboardScreenTasksItem(tasks.filterIsInstance<TaskItem>(), viewModel, onOpenTasks)(this) }
    item { DashboardScreenCallsItem(viewModel, onOpenCalls)(this) }
}

/**
 * Title row: "Огляд" takes the free width, followed by the online count pill and the profile
 * button.
 */
@Composable
fun Header(online: Int, onOpenProfile: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(
            "Огляд", Modifier.weight(1f), color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.headlineSmall,
        )
        StatusPill("Онлайн: $online", EllavelGreen)
        IconButton(onClick = onOpenProfile) { Icon(Icons.Filled.Person, contentDescription = "Профіль") }
    }
}

/**
 * Greets by UserSession.name; the period chips appear only when showPeriodPicker is true.
 */
@Composable
fun GreetingRow(period: String, onPeriod: (String) -> Unit, showPeriodPicker: Boolean) {
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.sm)) {
        Text("Вітаємо, ${UserSession.name}", color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.titleMedium)
        // Chips come from Periods.SHORT and scroll sideways. The chip whose key equals period is
        // selected, and a tap passes its key to onPeriod.
        if (showPeriodPicker) Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(Dimens.sm)) {
            Periods.SHORT.forEach { (key, name) ->
                EllavelChip(selected = period == key, onClick = { onPeriod(key) }, label = { Text(name) })
            }
        }
    }
}

/** What needs an answer now: unread Viber, visitors on the site, today's reminders. */
@Composable
fun FocusCard(vm: DashboardViewModel, onOpenViber: () -> Unit, onOpenChats: () -> Unit, onOpenCrm: () -> Unit) {
    // Start of tomorrow in the device's time zone, in epoch seconds. Any reminder with reminder_at
    // below it counts, so reminders from earlier days count as well as today's.
    val endOfDay = LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond()
    // There is no figure and no onClick, so the card itself isn't clickable; each row opens its
    // own section instead.
    DashCard("У фокусі", null, null) {
        FocusRow("Непрочитані у Viber", vm.viberUnread, EllavelPurple, onOpenViber)
        FocusRow("Відвідувачі на сайті", vm.online, EllavelGreen, onOpenChats)
        FocusRow("Нагадування на сьогодні", vm.reminders.count { it.reminder_at < endOfDay }, EllavelCoral, onOpenCrm)
    }
}

@Composable
private fun FocusRow(label: String, value: Int, color: Color, onClick: () -> Unit) {
    // clickable comes before padding, so the padding lies inside the tap area.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = Dimens.xs)) {
        Text(label, Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurface)
        Text("$value", color = color, fontWeight = FontWeight.Bold)
    }
}

/** The period's visits, leads and conversion; each figure opens its section. */
@Composable
private fun StatsCard(stats: StatsResponse, onVisits: () -> Unit, onLeads: () -> Unit, onFunnel: () -> Unit) {
    // A blank period_label falls back to "Період".
    DashCard(stats.period_label.ifBlank { "Період" }, null, null) {
        Row(Modifier.fillMaxWidth()) {
            // Three equal-width columns, each opening its section; conversion gets a percent sign,
            // so 12 shows as "12%".
            listOf(
                Triple("Візити", "${stats.visits_total}", onVisits),
                Triple("Заявки", "${stats.leads_total}", onLeads),
                Triple("Конверсія", "${stats.conversion}%", onFunnel),
            ).forEach { (name, value, onClick) ->
                Column(Modifier.weight(1f).clickable(onClick = onClick).padding(vertical = Dimens.xs)) {
                    Text(value, color = EllavelBlue, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                    Text(name, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                }
            }
        }
    }
}

@Composable
fun ViberDialogsCard(threads: List<ViberThread>, onOpenViber: () -> Unit) {
    // The figure counts all threads, but only the first three are listed. A thread with unread
    // messages shows "+n" (e.g. "+4"), others show nothing. A blank client name falls back to the
    // phone.
    DashCard("Діалоги Viber", "${threads.size}", onOpenViber) {
        threads.take(3).forEach { t ->
            Line(t.client_name.ifBlank { t.phone }, if (t.unread > 0) "+${t.unread}" else "")
        }
    }
}

@Composable
fun TasksTopCard(upcoming: List<TaskItem>, overdue: Int, onOpenTasks: () -> Unit) {
    // The figure is the overdue count; every upcoming task passed in is listed with its due date.
    DashCard("Задачі", "Прострочено: $overdue", onOpenTasks) {
        upcoming.forEach { Line(it.title, it.due_date) }
    }
}

@Composable
fun RecentCallsCard(calls: List<CallRecord>, onOpenCalls: () -> Unit) {
    DashCard("Останні дзвінки", "${calls.size}", onOpenCalls) {
        // Meta joins time and type_label with " · ", skipping blanks; for example, "10:15" and ""
        // give "10:15". A blank client name falls back to the phone.
        calls.forEach { Line(it.client_name.ifBlank { it.phone }, listOf(it.time, it.type_label).filter { s -> s.isNotBlank() }.joinToString(" · ")) }
    }
}

/** A card with a title and a figure on its right; [onClick] opens the section behind it. */
@Composable
private fun DashCard(title: String, figure: String?, onClick: (() -> Unit)?, content: @Composable ColumnScope.() -> Unit) {
    // The whole card becomes clickable only when an onClick is given.
    EllavelCard(Modifier.fillMaxWidth().then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)) {
        Column(Modifier.padding(Dimens.lg), verticalArrangement = Arrangement.spacedBy(Dimens.xs)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(title, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onSurface)
                // The figure is drawn only when it is non-null.
                figure?.let { Text(it, color = EllavelCoral, fontWeight = FontWeight.Bold) }
            }
            content()
        }
    }
}

@Composable
private fun Line(text: String, meta: String) {
    Row(Modifier.fillMaxWidth()) {
        Text(text, Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurface, maxLines = 1)
        Text(meta, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
    }
}
