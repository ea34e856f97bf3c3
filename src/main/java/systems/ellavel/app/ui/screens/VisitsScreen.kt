/*
 * Shows the visit records from VisitsViewModel as a searchable, source-filterable list. The list
 * uses cards on narrow screens and a horizontally scrollable table on screens at least 600dp wide.
 * VisitsScreen reads state, query, source and refreshing from the model and writes query and
 * source back from the text field and chips. It filters the loaded items and passes the survivors
 * to either VisitsTable or VisitCard. Both views build their labels and colours with the shared
 * helpers srcMeta, deviceLabel, durationLabel and delayLabel, and every path treats a blank
 * src_key as "direct". Tapping a phone number fires an ACTION_DIAL intent built from
 * ellavelTelUri.
 */
package systems.ellavel.app.ui.screens

import android.content.Intent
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import systems.ellavel.app.data.VisitRecord
import systems.ellavel.app.ui.ListUi
import systems.ellavel.app.ui.VisitsViewModel
import systems.ellavel.app.ui.components.ErrorView
import systems.ellavel.app.ui.components.LoadingView
import systems.ellavel.app.ui.components.EllavelCard
import systems.ellavel.app.ui.components.EllavelChip
import systems.ellavel.app.ui.theme.Dimens
import systems.ellavel.app.ui.theme.EllavelBlue
import systems.ellavel.app.ui.theme.EllavelCoral
import systems.ellavel.app.ui.theme.EllavelGreen
import systems.ellavel.app.ui.theme.EllavelPurple
import systems.ellavel.app.ui.theme.EllavelWarn

/**
 * The opt-in is needed because PullToRefreshBox is experimental Material3 API.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VisitsScreen(model: VisitsViewModel = viewModel()) {
    val context = LocalContext.current
    // Tablets get the table, phones stack cards.
    val wide = LocalConfiguration.current.screenWidthDp >= 600
    // The dial lambda is remembered per context, so the table and cards get the same function
    // instance across recompositions instead of a new one each time.
    val onDial = remember(context) {
        { phone: String -> context.startActivity(Intent(Intent.ACTION_DIAL, ellavelTelUri(phone))) }
    }
    Column(Modifier.fillMaxSize().padding(horizontal = Dimens.lg)) {
        Text(
            "Візити",
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.headlineSmall,
            modifier = Modifier.padding(top = Dimens.lg, bottom = Dimens.sm),
        )
        // The search field and chips exist only in the Ready state; the retry in the Failed state
        // calls model.refresh(), not pullRefresh().
        when (val s = model.state) {
            is ListUi.Loading -> LoadingView()
            is ListUi.Failed -> ErrorView(s.message) { model.refresh() }
            is ListUi.Ready -> {
                OutlinedTextField(
                    value = model.query,
                    onValueChange = { model.query = it },
                    placeholder = { Text("Телефон, місто, кампанія…") },
                    leadingIcon = {
                        Icon(Icons.Filled.Search, null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
                    },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth().padding(bottom = Dimens.sm),
                )
                // The source chip row only shows when there is more than one source to choose between.
                val sources = remember(s.items) {
                    // Blank keys become "direct" before distinct(), and distinct keeps first-seen
                    // order. For example, items keyed "sms", "", "sms" give ["sms", "direct"],
                    // which is two chips after "Усі".
                    s.items.map { it.src_key.ifBlank { "direct" } }.filter { it.isNotBlank() }.distinct()
                }
                if (sources.size > 1) {
                    Row(
                        Modifier.fillMaxWidth()
                            .horizontalScroll(rememberScrollState())
                            .padding(bottom = Dimens.sm),
                        horizontalArrangement = Arrangement.spacedBy(Dimens.sm),
                    ) {
                        EllavelChip(
                            selected = model.source == null,
                            onClick = { model.source = null },
                            label = { Text("Усі") },
                        )
                        // Tapping the chip that is already selected sets source back to null, the
                        // same as tapping "Усі".
                        sources.forEach { key ->
                            EllavelChip(
                                selected = model.source == key,
                                onClick = { model.source = if (model.source == key) null else key },
                                label = { Text(srcMeta(key).first) },
                            )
                        }
                    }
                }
                // Trimming means surrounding spaces don't block a match, and a query of only
                // spaces turns the text filter off.
                val q = model.query.trim()
                // A record is kept when it passes the source filter (null means all) and, for a
                // non-blank query, any listed field contains the query case-insensitively. The
                // displayed source name is searched too, so "прям" matches a record with a blank
                // src_key through srcMeta("direct").first.
                val shown = s.items.filter { v ->
                    val key = v.src_key.ifBlank { "direct" }
                    (model.source == null || key == model.source) &&
                        (q.isBlank() || listOf(
                            v.phone, v.src_key, v.utm_source, v.utm_campaign, v.device,
                            srcMeta(key).first,
                        ).any { it.contains(q, ignoreCase = true) })
                }
                // weight(1f) gives the refresh box whatever height is left below the title, search
                // field and chips. Every result branch sits inside it, so the pull gesture works
                // on empty states as well.
                PullToRefreshBox(
                    isRefreshing = model.refreshing,
                    onRefresh = { model.pullRefresh() },
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                ) {
                    // The order matters: an empty unfiltered list shows the "no visits in this
                    // period" message, and only a non-empty list that filters down to nothing
                    // shows "nothing found".
                    when {
                        s.items.isEmpty() -> FullEmpty("Візитів за цей період немає")
                        shown.isEmpty() -> FullEmpty("Нічого не знайдено")
                        wide -> VisitsTable(shown, onDial)
                        else -> LazyColumn(
                            Modifier.fillMaxSize(),
                            verticalArrangement = Arrangement.spacedBy(Dimens.sm),
                            contentPadding = PaddingValues(bottom = Dimens.xl),
                        ) { items(shown) { VisitCard(it, onDial) } }
                    }
                }
            }
        }
    }
}

/** Empty state inside a scrollable container, so pull-to-refresh still works. */
@Composable
private fun FullEmpty(text: String) {
    LazyColumn(Modifier.fillMaxSize()) {
        item { EllavelEmptyState(text) }
    }
}

/** Table for wide screens; the header and the rows share one horizontal scroll. */
@Composable
private fun VisitsTable(shown: List<VisitRecord>, onDial: (String) -> Unit) {
    // The column widths at the header cells must match the row cells one for one (124, 104, 150,
    // 96, 104, 92, 92, 150 dp). If a width changes in one place but not the other, the columns
    // stop lining up.
    val hScroll = rememberScrollState()
    // The stripe is onSurface at 4% alpha and goes on odd indices, so the second, fourth and later
    // rows are shaded.
    val stripe = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.04f)
    Column(Modifier.fillMaxSize()) {
        Row(
            Modifier.horizontalScroll(hScroll).padding(vertical = 6.dp),
        ) {
            Th("Дата / Час", 124.dp)
            Th("Джерело", 104.dp)
            Th("Телефон", 150.dp)
            Th("Пристрій", 96.dp)
            Th("Розсилка", 104.dp)
            Th("Затримка", 92.dp)
            Th("На сайті", 92.dp)
            Th("Кампанія", 150.dp)
        }
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
        LazyColumn(
            Modifier.weight(1f).fillMaxWidth(),
            contentPadding = PaddingValues(bottom = Dimens.xl),
        ) {
            itemsIndexed(shown) { i, v ->
                val (name, color) = srcMeta(v.src_key.ifBlank { "direct" })
                // The background comes before horizontalScroll, so the stripe covers the row's
                // visible bounds while the cells scroll inside it.
                Row(
                    Modifier
                        .background(if (i % 2 == 1) stripe else Color.Transparent)
                        .horizontalScroll(hScroll)
                        .padding(vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Blank parts are dropped before joining, so a record with no time shows only
                    // its date, with no trailing space.
                    Cell(listOf(v.date, v.time).filter { it.isNotBlank() }.joinToString(" "), 124.dp)
                    Row(
                        Modifier.width(104.dp).padding(horizontal = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        Box(Modifier.size(9.dp).background(color, CircleShape))
                        Text(name, color = MaterialTheme.colorScheme.onSurface, fontSize = 12.sp)
                    }
                    // Tapping the number passes v.phone unchanged to onDial.
                    Text(
                        v.phone,
                        Modifier.width(150.dp).padding(horizontal = 10.dp)
                            .clickable { onDial(v.phone) },
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 12.sp,
                    )
                    Cell(deviceLabel(v.device), 96.dp)
                    Cell(v.sent_date, 104.dp)
                    // The delay label is computed once and drives both the cell text and its
                    // colour below.
                    val delay = delayLabel(v.sent_date, v.date)
                    Text(
                        delay ?: "",
                        Modifier.width(92.dp).padding(horizontal = 10.dp),
                        color = when {
                            // A null delay (a missing or invalid date, or a visit before the send)
                            // shows an empty cell.
                            delay == null -> MaterialTheme.colorScheme.onSurfaceVariant
                            // The "1 " prefix matches exactly one day. "11 днів" starts "11" and
                            // falls through to the next branch.
                            delay.startsWith("1 ") -> EllavelWarn
                            // Any other count of two days or more is coral. "того ж дня" starts
                            // with a letter, so same-day visits use the plain onSurface colour.
                            delay.first().isDigit() && delay.first() != '0' -> EllavelCoral
                            else -> MaterialTheme.colorScheme.onSurface
                        },
                        fontSize = 12.sp,
                    )
                    // durationLabel returns null for zero or negative seconds, which leaves the
                    // cell empty.
                    Cell(durationLabel(v.time_on_site) ?: "", 92.dp)
                    Text(
                        v.utm_campaign,
                        Modifier.width(150.dp).padding(horizontal = 10.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 11.sp,
                        maxLines = 2,
                    )
                }
            }
        }
    }
}

/**
 * Header cell in muted, semi-bold 11sp text, kept to one line at its fixed column width.
 */
@Composable
private fun Th(label: String, w: Dp) = Text(
    label, Modifier.width(w).padding(horizontal = 10.dp),
    color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp,
    fontWeight = FontWeight.SemiBold, maxLines = 1,
)

/**
 * Plain table cell at a fixed width and limited to one line, so long text does not wrap and grow
 * the row.
 */
@Composable
internal fun Cell(text: String, w: Dp) = Text(
    text, Modifier.width(w).padding(horizontal = 10.dp),
    color = MaterialTheme.colorScheme.onSurface, fontSize = 12.sp, maxLines = 1,
)

/**
 * The card lists the same fields as a table row. Blank fields are skipped, and the delay and
 * time-on-site rows appear only when their helpers return a label.
 */
@Composable
private fun VisitCard(v: VisitRecord, onDial: (String) -> Unit) {
    val key = v.src_key.ifBlank { "direct" }
    val (name, color) = srcMeta(key)
    EllavelCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(Dimens.lg)) {
            // Head: source dot + name (left), date and time (right)
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(Dimens.sm),
                ) {
                    Box(Modifier.size(10.dp).background(color, CircleShape))
                    Text(name, style = MaterialTheme.typography.bodyLarge,
                        color = MaterialTheme.colorScheme.onSurface)
                }
                // Date and time are joined with " · ". If both are blank the right side of the
                // header stays empty and the source name stands alone.
                val dt = listOf(v.date, v.time).filter { it.isNotBlank() }.joinToString(" · ")
                if (dt.isNotBlank()) {
                    Text(dt, style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.primary)
                }
            }
            // A blank phone shows no call row, so there is nothing to tap.
            if (v.phone.isNotBlank()) {
                Row(
                    Modifier.fillMaxWidth().padding(top = Dimens.sm).clickable { onDial(v.phone) },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.Filled.Call, null, Modifier.size(16.dp),
                        tint = MaterialTheme.colorScheme.primary)
                    // The two leading spaces are the only gap between the call icon and the
                    // number.
                    Text("  ${v.phone}", style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.primary)
                }
            }
            InfoRow("Пристрій", deviceLabel(v.device))
            InfoRow("Сторінка", v.page)
            // The null from durationLabel for non-positive seconds skips the row here; InfoRow
            // alone would not catch it because it only checks for blank text.
            durationLabel(v.time_on_site)?.let { InfoRow("На сайті", it) }
            InfoRow("Розсилка", v.sent_date)
            delayLabel(v.sent_date, v.date)?.let { InfoRow("Затримка", it) }
            InfoRow("Кампанія", v.utm_campaign)
        }
    }
}

@Composable
private fun InfoRow(label: String, value: String) {
    // Returning early draws nothing for a blank value, which lets callers pass optional fields
    // such as page or sent_date unchecked.
    if (value.isBlank()) return
    Row(Modifier.fillMaxWidth().padding(top = Dimens.xs), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        Text("$label: ", style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(value, style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurface)
    }
}

/** Source display name + accent color. */
internal fun srcMeta(key: String): Pair<String, Color> = when (key) {
    "sms" -> "SMS" to EllavelCoral
    "viber" -> "Viber" to EllavelPurple
    "turbosms" -> "TurboSMS" to EllavelCoral
    "direct" -> "Прямі" to EllavelGreen
    "other" -> "Інші" to EllavelWarn
    else -> key.replaceFirstChar { it.uppercase() } to EllavelBlue
}

/**
 * Matching is case-insensitive on three known values. Any other value is returned unchanged,
 * including blank, which InfoRow then hides.
 */
internal fun deviceLabel(d: String) = when (d.lowercase()) {
    "mobile" -> "Мобільний"
    "tablet" -> "Планшет"
    "desktop" -> "Десктоп"
    else -> d
}

/**
 * With sec = 3725: h = 1, m = 2, s = 5, giving "1 год 2 хв", because seconds are dropped once
 * hours appear. 125 gives "2 хв 5 с" and 45 gives "45 с".
 */
internal fun durationLabel(sec: Int): String? {
    if (sec <= 0) return null
    val h = sec / 3600; val m = (sec % 3600) / 60; val s = sec % 60
    return when {
        h > 0 -> "$h год $m хв"
        m > 0 -> "$m хв $s с"
        else -> "$s с"
    }
}

/** Parses a dd.MM.yyyy date to epoch millis, or null if blank or invalid. */
private fun parseDmy(s: String): Long? {
    // A blank string returns null before a formatter is built.
    if (s.isBlank()) return null
    return try {
        // With non-lenient parsing, an out-of-range day such as 31 in a 30-day month is rejected
        // instead of rolling into the next month. Any exception is caught and turned into null.
        SimpleDateFormat("dd.MM.yyyy", Locale.US).apply {
            isLenient = false
            // UTC keeps every day exactly 24h long, so day differences are exact
            timeZone = TimeZone.getTimeZone("UTC")
        }.parse(s.trim())?.time
    } catch (_: Throwable) { null }
}

/** Days between the send date and the visit date. */
internal fun delayLabel(sentDate: String, visitDate: String): String? {
    // If either date is missing or unparseable, the result is null and no delay is shown.
    val sent = parseDmy(sentDate) ?: return null
    val visit = parseDmy(visitDate) ?: return null
    // Both values are UTC midnights, so the difference is a whole number of days. For example, a
    // visit two days after the send gives 172,800,000 ms / 86,400,000, which is 2, shown as "2
    // дні".
    val days = ((visit - sent) / 86_400_000L).toInt()
    // A visit dated before the send date returns null rather than a negative count.
    if (days < 0) return null
    return when {
        days == 0 -> "того ж дня"
        // Ukrainian plural forms: 1, 21, 31… день; 2–4, 22–24… дні; 11–14 and the rest днів.
        days % 10 == 1 && days % 100 != 11 -> "$days день"
        // For 23, 23 % 10 is 3 and 23 % 100 is outside 12..14, giving "23 дні". For 13, 13 % 100
        // falls in 12..14, so it ends as "13 днів".
        days % 10 in 2..4 && days % 100 !in 12..14 -> "$days дні"
        else -> "$days днів"
    }
}
