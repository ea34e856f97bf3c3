/*
 * Shows a titled, read-only list for one section type. The screen asks a SectionViewModel to load
 * the type, then renders the model's state as a loading view, an error with retry, an empty
 * message, or a lazily built column of cards. Each row is drawn by SectionRowCard, which puts the
 * title and optional subtitle on the left and optional meta text on the right. The default model
 * is keyed by type, so each type gets its own ViewModel instance within the owner.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import systems.ellavel.app.data.SectionRow
import systems.ellavel.app.ui.ListUi
import systems.ellavel.app.ui.SectionViewModel
import systems.ellavel.app.ui.components.EmptyView
import systems.ellavel.app.ui.components.ErrorView
import systems.ellavel.app.ui.components.LoadingView
import systems.ellavel.app.ui.components.EllavelCard
import systems.ellavel.app.ui.theme.Dimens

/** Read-only list screen for a section type. */
@Composable
fun SectionListScreen(
    type: String,
    fallbackTitle: String,
    model: SectionViewModel = viewModel(key = "section_$type"),
) {
    // Keyed on type, the effect calls load on first composition and again only when type changes,
    // not on every recomposition.
    LaunchedEffect(type) { model.load(type) }

    Column(
        modifier = Modifier.fillMaxSize().padding(horizontal = Dimens.lg),
        horizontalAlignment = Alignment.Start,
    ) {
        // If the model's title is blank, for example an empty string before loading finishes, the
        // caller's fallback title is shown instead.
        val title = model.title.ifBlank { fallbackTitle }
        Text(
            title,
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.headlineSmall,
            modifier = Modifier.padding(top = Dimens.lg, bottom = Dimens.sm),
        )
        // Binding the state to a val lets the branches smart-cast it and read message and items.
        when (val state = model.state) {
            is ListUi.Loading -> LoadingView()
            is ListUi.Failed -> ErrorView(state.message, onRetry = model::retry)
            is ListUi.Ready -> {
                // A Ready state with zero items shows the empty view instead of an empty list.
                if (state.items.isEmpty()) {
                    EmptyView("Немає записів")
                } else {
                    LazyColumn(
                        contentPadding = PaddingValues(bottom = Dimens.xl),
                        verticalArrangement = Arrangement.spacedBy(Dimens.sm),
                    ) {
                        // With no key given, items are identified by their position in the list.
                        items(state.items) { row -> SectionRowCard(row) }
                    }
                }
            }
        }
    }
}

@Composable
internal fun SectionRowCard(row: SectionRow) {
    EllavelCard(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(Dimens.lg),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text column all width left after the meta label, so long titles
            // wrap instead of pushing the meta text out.
            Column(modifier = Modifier.weight(1f)) {
                // A blank title is shown as a dash, so the card never has an empty first line.
                Text(
                    row.title.ifBlank { "—" },
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.bodyLarge,
                )
                // Blank subtitles are left out entirely, along with their top padding.
                if (row.subtitle.isNotBlank()) {
                    Text(
                        row.subtitle,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.padding(top = 2.dp),
                    )
                }
            }
            // Blank meta is skipped, so the text column then takes the full width of the row.
            if (row.meta.isNotBlank()) {
                Text(
                    row.meta,
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelMedium,
                    modifier = Modifier.padding(start = Dimens.sm),
                )
            }
        }
    }
}
