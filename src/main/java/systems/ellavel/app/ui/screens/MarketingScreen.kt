/*
 * Renders the marketing funnel from MarketingViewModel state. A tab row switches between an
 * overview and a list of invitation links. The overview holds KPIs, campaigns and recent events,
 * and the links can be narrowed by a day range. Tapping a campaign replaces both tabs with that
 * campaign's steps until it is closed. Every view passes through FunnelState, which turns a
 * FunnelUiState into a spinner, an error with a retry, or a pull-to-refresh LazyColumn. The list
 * builders add their items through small item classes, and those classes call the card composables
 * defined here.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import systems.ellavel.app.data.FunnelCampaign
import systems.ellavel.app.data.FunnelCampaignHead
import systems.ellavel.app.data.FunnelKpiItem
import systems.ellavel.app.data.FunnelLink
import systems.ellavel.app.data.FunnelLinksResponse
import systems.ellavel.app.data.FunnelOverviewEvent
import systems.ellavel.app.data.FunnelOverviewResponse
import systems.ellavel.app.data.FunnelStep
import systems.ellavel.app.data.FunnelStepsResponse
import systems.ellavel.app.ui.FUNNEL_LINK_DAYS
import systems.ellavel.app.ui.FunnelUiState
import systems.ellavel.app.ui.MarketingViewModel
import systems.ellavel.app.ui.components.EllavelCard
import systems.ellavel.app.ui.components.EllavelChip
import systems.ellavel.app.ui.components.ErrorView
import systems.ellavel.app.ui.components.KpiStrip
import systems.ellavel.app.ui.components.LoadingView
import systems.ellavel.app.ui.components.StatusPill
import systems.ellavel.app.ui.theme.Dimens
import systems.ellavel.app.ui.theme.EllavelBlue
import systems.ellavel.app.ui.theme.EllavelCoral
import systems.ellavel.app.ui.theme.EllavelGreen
import systems.ellavel.app.ui.theme.EllavelPurple
import systems.ellavel.app.ui.theme.EllavelTextDim
import systems.ellavel.app.ui.theme.EllavelWarn

/**
 * Each pair is a key compared with model.tab and a chip label. Any tab value other than "links"
 * falls to the overview branch below.
 */
private val MARKETING_TABS = listOf("overview" to "Зведення", "links" to "Посилання")

/** KPI colours in turn; a row's offset keeps them running on across rows. */
private val KPI_COLORS = listOf(EllavelPurple, EllavelCoral, EllavelGreen, EllavelBlue, EllavelWarn)

/** "Автоворонка": the campaigns with the last events, the invitation links with their stats, and one campaign's steps. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MarketingScreen(model: MarketingViewModel = viewModel()) {
    // Every FunnelState below gets Modifier.weight(1f), so its list takes whatever height is left
    // under the title and chips.
    Column(Modifier.fillMaxSize().padding(horizontal = Dimens.lg)) {
        Text(
            "Автоворонка", Modifier.padding(top = Dimens.lg, bottom = Dimens.sm),
            color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.headlineSmall,
        )
        // A non-blank campaignId switches to the campaign view. The return@Column skips the tab
        // chips and both tab lists, so only the back button and the steps are drawn.
        if (model.campaignId.isNotBlank()) {
            TextButton(onClick = model::closeCampaign) { Text("← Кампанії") }
            FunnelState(model.steps, model.refreshing, model::loadSteps, model::pullRefresh, Modifier.weight(1f)) { CampaignFunnelContent(it) }
            return@Column
        }
        Row(Modifier.padding(bottom = Dimens.sm), horizontalArrangement = Arrangement.spacedBy(Dimens.sm)) {
            MARKETING_TABS.forEach { (key, name) ->
                EllavelChip(selected = model.tab == key, onClick = { model.selectTab(key) }, label = { Text(name) })
            }
        }
        if (model.tab == "links") {
            Row(Modifier.horizontalScroll(rememberScrollState()).padding(bottom = Dimens.sm), horizontalArrangement = Arrangement.spacedBy(Dimens.sm)) {
                // FUNNEL_LINK_DAYS yields pairs of a day span and its label. A chip is selected
                // when it matches model.linkDays, and a tap reloads the links for that span.
                FUNNEL_LINK_DAYS.forEach { (days, name) ->
                    EllavelChip(selected = model.linkDays == days, onClick = { model.loadLinks(days) }, label = { Text(name) })
                }
            }
            // The retry calls loadLinks() with no argument, so it uses that method's default and
            // not the chip's value.
            FunnelState(model.links, model.refreshing, { model.loadLinks() }, model::pullRefresh, Modifier.weight(1f)) { LinksContent(it) }
        } else {
            // openCampaign is handed down to the campaign rows, and a tap there sets the
            // campaignId that the branch above checks.
            FunnelState(model.overview, model.refreshing, model::loadOverview, model::pullRefresh, Modifier.weight(1f)) {
                OverviewContent(it, model::openCampaign)
            }
        }
    }
}

/** The spinner, the error with a retry, or the list that [content] fills, pulled down to refresh. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun <T> FunnelState(
    state: FunnelUiState<T>,
    refreshing: Boolean,
    onRetry: () -> Unit,
    onRefresh: () -> Unit,
    modifier: Modifier,
    content: LazyListScope.(T) -> Unit,
) {
    // Only the Ready branch uses modifier. Loading and Failed are laid out by LoadingView and
    // ErrorView themselves.
    when (state) {
        FunnelUiState.Loading -> LoadingView()
        is FunnelUiState.Failed -> ErrorView(state.message, onRetry)
        is FunnelUiState.Ready -> PullToRefreshBox(refreshing, onRefresh, modifier) {
            LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(bottom = Dimens.xl),
                verticalArrangement = Arrangement.spacedBy(Dimens.md),
            ) { content(state.data) }
        }
    }
}

/**
 * The items come in a fixed order: the KPI rows, then one campaigns card, then one last-events
 * card.
 */
private fun LazyListScope.OverviewContent(response: FunnelOverviewResponse, onOpenCampaign: (String) -> Unit) {
    // Rows hold two KPIs each. For example, five KPIs give [[a,b],[c,d],[e]], which is three items
    // with a single KPI in the last row.
    val kpiRows = response.kpi_list.chunked(2)
    // A new item object is built each time the item composes, and it is invoked with the item
    // scope and the row index.
    items(kpiRows.size) { MarketingScreenKpiRowItem(kpiRows)(this, it) }
    item { MarketingScreenCampaignsItem(response, onOpenCampaign)(this) }
    item { MarketingScreenLastEventsItem(response)(this) }
}

private fun LazyListScope.LinksContent(response: FunnelLinksResponse) {
    // With no links, a single title-style line stands in for the cards. items(0) then adds
    // nothing.
    if (response.links.isEmpty()) item { CardTitle("Посилань ще немає") }
    items(response.links.size) { MarketingScreenLinkItem(response)(this, it) }
}

private fun LazyListScope.CampaignFunnelContent(response: FunnelStepsResponse) {
    // The head card appears only when the response carries a campaign, while the steps card is
    // always added.
    response.campaign?.let { head -> item { MarketingScreenCampaignHeadItem(head, response)(this) } }
    item { MarketingScreenStepsItem(response)(this) }
}

/** KPIs of one row; [offset] is the index of the row's first KPI in the whole list. */
@Composable
fun KpiRow(items: List<FunnelKpiItem>, offset: Int) {
    // Colours run on across rows through offset. For row index 2 (offset 4), the first KPI takes
    // KPI_COLORS[4], EllavelWarn, and the second takes (4+1)%5 = 0, EllavelPurple.
    KpiStrip(items.mapIndexed { i, k -> Triple(k.label, funnelCount(k.value), KPI_COLORS[(offset + i) % KPI_COLORS.size]) })
}

@Composable
private fun CardTitle(text: String) =
    Text(text, color = EllavelPurple, style = MaterialTheme.typography.labelMedium)

@Composable
private fun Dim(text: String) =
    Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)

@Composable
private fun MarketingCard(content: @Composable () -> Unit) {
    // Every marketing card shares this full-width card with lg padding and sm spacing between its
    // lines.
    EllavelCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(Dimens.lg), verticalArrangement = Arrangement.spacedBy(Dimens.sm)) { content() }
    }
}

/** The campaigns listed, [total] of them in all; a tap opens a campaign's steps. */
@Composable
fun CampaignsCard(campaigns: List<FunnelCampaign>, total: Int, onOpenCampaign: (String) -> Unit) {
    MarketingCard {
        CardTitle("📣 Кампанії · $total")
        // An empty list shows the placeholder line, and the forEach below then draws nothing.
        if (campaigns.isEmpty()) Dim("Кампаній ще немає")
        campaigns.forEach { c ->
            Column(Modifier.fillMaxWidth().clickable { onOpenCampaign(c.id) }.padding(vertical = Dimens.xs)) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.sm)) {
                    // weight(1f) with maxLines = 1 lets the name take the leftover width and stay
                    // on one line, so the two pills keep their room.
                    Text(c.name, Modifier.weight(1f), fontWeight = FontWeight.SemiBold, maxLines = 1)
                    StatusPill(funnelProductLabel(c.product), EllavelBlue)
                    StatusPill(funnelStatusLabel(c.status), funnelStatusColor(c.status))
                }
                Dim("учасників: ${c.participants} · переходів: ${c.clicks} · заявок: ${c.leads}")
            }
        }
    }
}

@Composable
fun LastEventsCard(events: List<FunnelOverviewEvent>) {
    MarketingCard {
        CardTitle("⚡ Останні події")
        if (events.isEmpty()) Dim("Подій ще немає")
        events.forEach { e ->
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.sm)) {
                // An 8 dp dot in the colour funnelColorOf gives for the event's color value.
                Box(Modifier.size(8.dp).background(funnelColorOf(e.color), CircleShape))
                Text(e.label, Modifier.weight(1f), maxLines = 1)
                // The masked phone is drawn only when the event has one.
                e.phone_masked?.let { Dim(it) }
                Dim(funnelTs(e.ts))
            }
        }
    }
}

/** One invitation link with its figures for the chosen days and people by day. */
@Composable
fun LinkCard(link: FunnelLink) {
    MarketingCard {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.sm)) {
            // A blank title falls back to the link's code.
            Text(link.title.ifBlank { link.code }, Modifier.weight(1f), fontWeight = FontWeight.SemiBold, maxLines = 1)
            if (link.to_telegram) StatusPill("Telegram", EllavelBlue)
            StatusPill(if (link.active) "активне" else "вимкнене", if (link.active) EllavelGreen else EllavelTextDim)
        }
        Dim(link.url)
        // Null or blank parts are dropped. Place "hall" with a blank note shows "hall", both
        // together show "hall · note", and with neither present no line is drawn.
        listOfNotNull(link.place, link.note).filter { it.isNotBlank() }.takeIf { it.isNotEmpty() }?.let { Dim(it.joinToString(" · ")) }
        // Null stats end the card here. The figures row, the day bars and the per-app line are all
        // skipped, even when by_day or by_app hold data.
        val s = link.stats ?: return@MarketingCard
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(Dimens.xs)) {
            StatusPill("переходів: ${s.opens}", EllavelPurple)
            StatusPill("людей: ${s.people}", EllavelBlue)
            StatusPill("у бот: ${s.to_bot}", EllavelWarn)
            StatusPill("стартів: ${s.started}", EllavelGreen)
            // The lost pill appears only for a count above zero, and the conversion pill only when
            // conv is present.
            if (s.lost > 0) StatusPill("втрачено: ${s.lost}", EllavelCoral)
            s.conv?.let { StatusPill("конверсія ${funnelNum(it)}%", EllavelGreen) }
        }
        // peak is null when by_day is empty or every day has zero people. No bars are then drawn,
        // and the division below never meets a zero peak.
        val peak = link.by_day.maxOfOrNull { it.people }?.takeIf { it > 0 }
        if (peak != null) {
            // Bars sit on a common bottom edge at equal widths, each 32 * people / peak dp high in
            // integer maths and at least 1 dp. With peak 10, a day of 3 gives 96/10 = 9 dp, a day
            // of 0 gives 1 dp, and the peak day gives 32 dp.
            Row(Modifier.fillMaxWidth().height(32.dp), verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                link.by_day.forEach { d ->
                    Box(Modifier.weight(1f).height((32 * d.people / peak).coerceAtLeast(1).dp).background(EllavelPurple, RoundedCornerShape(2.dp)))
                }
            }
        }
        // The per-app counts are joined as "app n · app n" and shown only when there are any.
        if (link.by_app.isNotEmpty()) Dim(link.by_app.joinToString(" · ") { "${it.app} ${it.n}" })
    }
}

/** The open campaign: name, status, product, dates and [total] participants. */
@Composable
fun CampaignHeadCard(head: FunnelCampaignHead, total: Int) {
    MarketingCard {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.sm)) {
            Text(head.name, Modifier.weight(1f), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
            StatusPill(funnelProductLabel(head.product), EllavelBlue)
            StatusPill(funnelStatusLabel(head.status), funnelStatusColor(head.status))
        }
        // The limit part is added only when daily_limit is present. Total 12 with limit 5 reads
        // "учасників: 12 · ліміт на день: 5", and with no limit only "учасників: 12" shows.
        Dim("учасників: $total" + (head.daily_limit?.let { " · ліміт на день: $it" } ?: ""))
        // Start and end are joined with " · ". Either one alone shows by itself, and with both
        // null no line is drawn.
        listOfNotNull(
            head.started_at?.let { "старт ${funnelTs(it)}" },
            head.finished_at?.let { "кінець ${funnelTs(it)}" },
        ).takeIf { it.isNotEmpty() }?.let { Dim(it.joinToString(" · ")) }
        // The landing line is drawn only when it is present and not blank.
        head.landing?.takeIf { it.isNotBlank() }?.let { Dim(it) }
    }
}

/** One step: its count, the share of the step before, and a bar as long as its share of the first step. */
@Composable
fun StepBar(step: FunnelStep) {
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.sm)) {
            Text(step.label, Modifier.weight(1f), maxLines = 1)
            Text(funnelCount(step.n.toLong()), fontWeight = FontWeight.SemiBold)
            // Without pct_prev no percentage text is drawn. The bar below still gets a colour from
            // funnelBarColor(null).
            step.pct_prev?.let { Text("${funnelNum(it)}%", color = funnelBarColor(it)) }
        }
        // With pct_total 37.5, the bar fills 0.375 of the width. A null pct_total fills the whole
        // width, 0 is raised to 0.01 so a sliver still shows, and anything over 100 is capped at
        // full width.
        val share = ((step.pct_total ?: 100.0) / 100).toFloat().coerceIn(0.01f, 1f)
        // The bar's length follows pct_total, but its colour follows pct_prev, the same value as
        // the percentage text above.
        Box(Modifier.fillMaxWidth(share).height(6.dp).background(funnelBarColor(step.pct_prev), RoundedCornerShape(3.dp)))
    }
}
