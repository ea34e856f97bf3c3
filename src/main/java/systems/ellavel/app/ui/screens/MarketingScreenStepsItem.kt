/*
 * Draws the steps card of a campaign as a lazy list item. It shows a title, then one StepBar per
 * step in the response's order, and a footnote on how the percentages read. It builds its own card
 * and typography instead of the private MarketingCard, CardTitle and Dim helpers.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import systems.ellavel.app.data.FunnelStepsResponse
import systems.ellavel.app.ui.components.EllavelCard
import systems.ellavel.app.ui.theme.Dimens
import systems.ellavel.app.ui.theme.EllavelPurple

internal class MarketingScreenStepsItem(
    private val response: FunnelStepsResponse,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        EllavelCard(Modifier.fillMaxWidth()) {
            Column(
                Modifier.padding(Dimens.lg),
                verticalArrangement = Arrangement.spacedBy(Dimens.sm),
            ) {
                Text("🪜 Ступені", color = EllavelPurple, style = MaterialTheme.typography.labelMedium)
                // The empty check and the non-empty check are exclusive, so a card shows either
                // the no-data line or the bars with their footnote, never both.
                if (response.steps.isEmpty()) {
                    Text(
                        "Даних ще немає",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                response.steps.forEach { StepBar(it) }
                // The footnote explains the percentage text that StepBar draws from pct_prev,
                // which is each step's share of the step before it.
                if (response.steps.isNotEmpty()) {
                    Text(
                        "% — від попереднього ступеня; саме там видно відвал.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
    }
}
