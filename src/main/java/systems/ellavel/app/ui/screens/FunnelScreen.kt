package systems.ellavel.app.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.viewmodel.compose.viewModel
import systems.ellavel.app.ui.DashboardUi
import systems.ellavel.app.ui.components.EllavelCard
import systems.ellavel.app.ui.components.EllavelChip
import systems.ellavel.app.ui.components.ErrorView
import systems.ellavel.app.ui.components.KpiStrip
import systems.ellavel.app.ui.components.LoadingView
import systems.ellavel.app.ui.theme.Dimens
import systems.ellavel.app.ui.theme.EllavelBlue
import systems.ellavel.app.ui.theme.EllavelCoral
import systems.ellavel.app.ui.theme.EllavelGreen
import systems.ellavel.app.ui.theme.EllavelPurple

/** "Воронка": visits and leads of the chosen period, by hour or day and by source, with the latest leads. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FunnelScreen(model: FunnelViewModel = viewModel()) {
    Column(Modifier.fillMaxSize().padding(horizontal = Dimens.lg)) {
        Text(
            "Воронка", Modifier.padding(top = Dimens.lg, bottom = Dimens.sm),
            color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.headlineSmall,
        )
        Row(Modifier.horizontalScroll(rememberScrollState()).padding(bottom = Dimens.sm), horizontalArrangement = Arrangement.spacedBy(Dimens.sm)) {
            // Each chip pairs a period key with its name. The selected chip is the one whose key
            // equals model.period, and tapping it reloads with that key.
            Periods.ALL.forEach { (key, name) ->
                EllavelChip(selected = model.period == key, onClick = { model.load(key) }, label = { Text(name) })
            }
        }
        when (val s = model.state) {
            // Only the Loading state replaces the list with a spinner. Pull-to-refresh keeps the
            // Ready content and shows model.refreshing instead.
            DashboardUi.Loading -> LoadingView()
            is DashboardUi.Failed -> ErrorView(s.message) { model.load(model.period) }
            is DashboardUi.Ready -> PullToRefreshBox(model.refreshing, { model.pullRefresh() }, Modifier.weight(1f)) {
                val st = s.data
                LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = Dimens.xl), verticalArrangement = Arrangement.spacedBy(Dimens.md)) {
                    item {
                        KpiStrip(listOf(
                            Triple("Візити", "${st.visits_total}", EllavelPurple),
                            Triple("Заявки", "${st.leads_total}", EllavelCoral),
                            Triple("Конверсія", "${st.conversion}%", EllavelGreen),
                            Triple("В роботі", "${st.crm_in_work}", EllavelBlue),
                        ))
                    }
                    item { HourlyChart(st.series.labels, st.series.visits, st.series.leads, st.period_label) }
                    item {
                        EllavelCard(Modifier.fillMaxWidth()) {
                            Column(Modifier.padding(Dimens.lg), verticalArrangement = Arrangement.spacedBy(Dimens.xs)) {
                                // Source rows take keys from both maps without duplicates, with 0
                                // for a missing side. For example, visits {a: 10} and leads {b: 2}
                                // give rows a 10/0 and b 0/2.
                                FunnelRow("Джерело", "Візити", "Заявки", "Конверсія")
                                (st.visits_by_src.keys + st.leads_by_src.keys).distinct().map { src ->
                                    srcMeta(src).let { (name, color) -> SrcRow(name, color, st.visits_by_src[src] ?: 0, st.leads_by_src[src] ?: 0) }
                                }.forEach { r -> FunnelRow(r.name, "${r.visits}", "${r.leads}", "${funnelNum(r.conv)}%", color = r.color) }
                            }
                        }
                    }
                    // A blank name falls back to the phone, and trim drops the gap when date or
                    // time is blank. For example, "" and "10:00" give "10:00".
                    items(st.recent_leads) { l -> FunnelRow(l.name.ifBlank { l.phone }, l.source, "${l.date} ${l.time}".trim()) }
                }
            }
        }
    }
}

@Composable
private fun FunnelRow(vararg cells: String, color: Color = MaterialTheme.colorScheme.onSurface) {
    Row(Modifier.fillMaxWidth()) {
        // Every cell gets equal weight, so four-cell rows and three-cell lead rows split the width
        // differently. Only the first cell takes the colour, and each cell is clipped to one line.
        cells.forEachIndexed { i, it -> Text(it, Modifier.weight(1f), color = if (i == 0) color else MaterialTheme.colorScheme.onSurface, maxLines = 1) }
    }
}
