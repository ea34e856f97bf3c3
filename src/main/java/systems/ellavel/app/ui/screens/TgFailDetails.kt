/*
 * Renders one TgFail entry as a card showing its title, time, message text and reason, then a row
 * of action buttons. Each optional part appears only when its field is non-blank, but the remove
 * button is always shown. Clicks go back through the passed callbacks or the view model, and
 * removal reports its result as a toast through ctx.
 */
package systems.ellavel.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import systems.ellavel.app.data.TgFail
import systems.ellavel.app.ui.TelegramListViewModel
import systems.ellavel.app.ui.theme.Dimens
import systems.ellavel.app.ui.theme.EllavelCoral
import systems.ellavel.app.ui.theme.EllavelTextDim

@Composable
internal fun TgFailDetails(
    fail: TgFail,
    onOpenCard: (String) -> Unit,
    onOpenViber: (String) -> Unit,
    vm: TelegramListViewModel,
    ctx: Context
) {
    Column(modifier = Modifier.fillMaxWidth().padding(Dimens.md), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the title all width left after the time label, so a long title is
            // cut to one ellipsized line instead of pushing the time out. A blank title falls back
            // to a fixed placeholder.
            Text(fail.title.ifBlank { "Без імені" }, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
            // A timestamp of zero or less counts as absent and hides the time label.
            if (fail.ts > 0) {
                Text(tgTime(fail.ts), style = MaterialTheme.typography.labelSmall, color = EllavelTextDim)
            }
        }
        if (fail.text.isNotBlank()) {
            // Message text is capped at two lines.
            Text(fail.text, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
        if (fail.reasonText.isNotBlank()) {
            Text(fail.reasonText, style = MaterialTheme.typography.labelSmall, color = EllavelCoral, modifier = Modifier.padding(top = 2.dp))
        }
        // Horizontal scrolling keeps every button reachable on narrow screens instead of squeezing
        // or wrapping them.
        Row(modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(top = Dimens.xs), horizontalArrangement = Arrangement.spacedBy(Dimens.sm), verticalAlignment = Alignment.Top) {
            if (fail.crm_id.isNotBlank()) {
                // remember keyed on the callback and the entry rebuilds the click lambda only when
                // either key changes, so recompositions with equal keys reuse it.
                TextButton(onClick = remember(onOpenCard, fail) { { onOpenCard(fail.crm_id) } }) { Text("Картка", style = MaterialTheme.typography.labelMedium) }
            }
            // Both buttons below need a phone number, and both pass it to onOpenViber.
            if (fail.phone.isNotBlank()) {
                TextButton(onClick = remember(onOpenViber, fail) { { onOpenViber(fail.phone) } }) { Text("Дзвінок", style = MaterialTheme.typography.labelMedium) }
                TextButton(onClick = remember(onOpenViber, fail) { { onOpenViber(fail.phone) } }) { Text("Viber", style = MaterialTheme.typography.labelMedium) }
            }
            // failDone receives the entry and a callback, and the callback's boolean picks either
            // the success or the failure toast.
            TextButton(onClick = remember(vm, fail, ctx) { { vm.failDone(fail) { ok -> Toast.makeText(ctx, if (ok) "Прибрано" else "Не вдалося прибрати", Toast.LENGTH_SHORT).show() } } }) { Text("Прибрати", style = MaterialTheme.typography.labelMedium) }
        }
    }
}
