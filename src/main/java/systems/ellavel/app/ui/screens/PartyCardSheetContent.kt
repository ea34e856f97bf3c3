/*
 * Lays out what an audience-card response holds about a phone number. When the response is not ok
 * it shows an error line; otherwise it shows the CRM card with a button to open it, or a note that
 * no card exists. Call counts and one line per run follow in both cases, because those parts sit
 * outside the ok check.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import systems.ellavel.app.data.AudienceCardResponse
import systems.ellavel.app.data.CrmDraft
import systems.ellavel.app.ui.theme.Dimens
import systems.ellavel.app.ui.theme.EllavelCoral
import systems.ellavel.app.ui.theme.EllavelGreen
import systems.ellavel.app.ui.theme.EllavelTextDim
import systems.ellavel.app.ui.theme.EllavelWarn

@Composable
internal fun PartyCardSheetContent(
    response: AudienceCardResponse,
    onDismiss: () -> Unit,
    onOpenCrm: () -> Unit,
) {
    Column(modifier = Modifier.padding(Dimens.md), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text("Що ми знаємо про цей номер", color = EllavelCoral, style = MaterialTheme.typography.labelMedium)
        // A failed response shows its error text, or a fixed fallback when that text is blank.
        if (!response.ok) {
            Text(
                response.error.ifBlank { "Немає даних" },
                color = EllavelTextDim,
                style = MaterialTheme.typography.labelSmall,
            )
        } else {
            if (response.crm.exists) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A blank CRM name falls back to a placeholder, and the raw status is turned
                    // into text by crmStatusLabel.
                    Text(
                        "CRM: ${response.crm.name.ifBlank { "без імені" }} · ${crmStatusLabel(response.crm.status)}",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurface,
                        modifier = Modifier.weight(1f),
                    )
                    // The CRM id is written to the shared CrmDraft.openId first; only then do
                    // onDismiss and onOpenCrm run, in that order.
                    TextButton(onClick = {
                        CrmDraft.openId = response.crm.id
                        onDismiss()
                        onOpenCrm()
                    }) { Text("Відкрити") }
                }
                // A negative ai_temp means no temperature and shows nothing; zero and above are
                // shown, coloured by feedAiColor.
                if (response.crm.ai_temp >= 0) {
                    Text(
                        "🤖 температура ${response.crm.ai_temp}",
                        color = feedAiColor(response.crm.ai_temp),
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            } else {
                Text("Картки CRM ще немає", color = EllavelWarn, style = MaterialTheme.typography.labelSmall)
            }
        }
        // The summary appears only after at least one call, and the last-call part is appended
        // only when last is non-blank. For example, n=3, ok=1 and a blank last give just the count
        // and the successes.
        if (response.calls.n > 0) {
            Text(
                "Дзвінків ${response.calls.n} (успішних ${response.calls.ok})" +
                    if (response.calls.last.isNotBlank()) " · останній ${response.calls.last}" else "",
                color = EllavelTextDim,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        // Each run becomes one ellipsized line of its d and t fields. A clicked run gets an extra
        // suffix and green colour; the rest are dimmed.
        response.runs.forEach { run ->
            Text(
                "${run.d} · ${run.t}" + if (run.clicked) " · перейшов" else "",
                color = if (run.clicked) EllavelGreen else EllavelTextDim,
                style = MaterialTheme.typography.labelSmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
