package systems.ellavel.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.viewmodel.compose.viewModel
import systems.ellavel.app.ui.AdsUi
import systems.ellavel.app.ui.AdsViewModel
import systems.ellavel.app.ui.components.EllavelCard
import systems.ellavel.app.ui.components.EllavelChip
import systems.ellavel.app.ui.components.ErrorView
import systems.ellavel.app.ui.components.LoadingView
import systems.ellavel.app.ui.theme.Dimens

/** "Реклама" (admins): leads, deals and money by ad source, and GA4 traffic, for the chosen days. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdsScreen(model: AdsViewModel = viewModel()) {
    Column(Modifier.fillMaxSize().padding(horizontal = Dimens.lg)) {
        Text(
            "Реклама", Modifier.padding(top = Dimens.lg, bottom = Dimens.sm),
            color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.headlineSmall,
        )
        Row(Modifier.padding(bottom = Dimens.sm), horizontalArrangement = Arrangement.spacedBy(Dimens.sm)) {
            listOf(7, 30, 90).forEach { d -> EllavelChip(selected = model.days == d, onClick = { model.load(d) }, label = { Text("$d днів") }) }
        }
        when (val s = model.state) {
            AdsUi.Loading -> LoadingView()
            is AdsUi.Failed -> ErrorView(s.message) { model.load(model.days) }
            is AdsUi.Ready -> PullToRefreshBox(model.refreshing, { model.pullRefresh() }, Modifier.weight(1f)) {
                val (ga4, stats) = s.data
                LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = Dimens.xl), verticalArrangement = Arrangement.spacedBy(Dimens.md)) {
                    item {
                        AdsCard("Джерела", stats.error.takeUnless { stats.ok }, listOf("Джерело", "Заявки", "Угоди", "Сума", "Оплачено")) {
                            stats.rows.forEach { r -> AdsRowLine(srcMeta(r.src).first, "${r.leads}", "${r.deals}", formatMoney(r.amount), formatMoney(r.paid)) }
                        }
                    }
                    item {
                        AdsCard("GA4: канали", ga4.error.takeUnless { ga4.ok }, listOf("Канал", "Сесії", "Користувачі", ga4.conv_metric)) {
                            ga4.channels.forEach { c -> AdsRowLine(c.channel, "${c.sessions}", "${c.totalUsers}", "${c.keyEvents}") }
                        }
                    }
                    item {
                        AdsCard("GA4: джерела", ga4.error.takeUnless { ga4.ok }, listOf("Джерело / канал", "Сесії", "Користувачі", ga4.conv_metric)) {
                            ga4.sources.forEach { c -> AdsRowLine("${c.source} / ${c.medium}", "${c.sessions}", "${c.totalUsers}", "${c.keyEvents}") }
                        }
                    }
                }
            }
        }
    }
}

/** A table card; a half that failed shows its error instead of the rows. */
@Composable
private fun AdsCard(title: String, error: String?, head: List<String>, rows: @Composable () -> Unit) {
    EllavelCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(Dimens.lg), verticalArrangement = Arrangement.spacedBy(Dimens.xs)) {
            Text(title, style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onSurface)
            if (error != null) Text(error, color = MaterialTheme.colorScheme.error)
            else { AdsRowLine(*head.toTypedArray(), bold = true); rows() }
        }
    }
}

@Composable
private fun AdsRowLine(vararg cells: String, bold: Boolean = false) {
    Row(Modifier.fillMaxWidth()) {
        cells.forEachIndexed { i, c ->
            Text(
                c, Modifier.weight(if (i == 0) 2f else 1f), color = MaterialTheme.colorScheme.onSurface, maxLines = 1,
                style = MaterialTheme.typography.bodySmall, fontWeight = if (bold) FontWeight.SemiBold else null,
            )
        }
    }
}
