/*
 * Draws an update card only when AppUpdate has available info, and draws nothing otherwise. The
 * info's force flag picks the title wording and hides the postpone button, so a forced update
 * offers no way to dismiss the card. The action row starts an in-app download through AppUpdate
 * with the current Context. AppUpdate's downloading flag disables that button, and its fallback
 * flag adds a browser option and an explanatory line.
 */
package systems.ellavel.app.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import systems.ellavel.app.ui.AppUpdate
import systems.ellavel.app.ui.theme.Dimens
import systems.ellavel.app.ui.theme.EllavelCoral

/**
 * Показывает карточку с информацией о доступном обновлении (если есть) либо
 * ничего не рисует.
 */
@Composable
fun UpdateBanner(modifier: Modifier = Modifier) {
    // With no available update the function returns before emitting any UI, so the banner takes up
    // no space.
    val info = AppUpdate.available ?: return
    val context = LocalContext.current
    // The scope belongs to this composition, so a postpone coroutine launched from the icon button
    // is cancelled if the banner leaves the composition.
    val scope = rememberCoroutineScope()

    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(Dimens.cardRadius),
        color = MaterialTheme.colorScheme.surface,
        shadowElevation = 2.dp,
        border = BorderStroke(1.dp, EllavelCoral.copy(alpha = 0.55f)),
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(Dimens.lg)) {
            Row(verticalAlignment = Alignment.Top) {
                Column(Modifier.weight(1f)) {
                    Text(
                        text = if (info.force) {
                            "⚠️ Потрібне оновлення до ${info.version}"
                        } else {
                            "⬆️ Доступна нова версія ${info.version}"
                        },
                        style = MaterialTheme.typography.titleSmall,
                        color = MaterialTheme.colorScheme.onSurface,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // Empty or whitespace-only notes are skipped, so no blank text line with top
                    // padding is shown.
                    if (info.notes.isNotBlank()) {
                        Text(
                            text = info.notes,
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.padding(top = Dimens.xs),
                        )
                    }
                }
                // Only non-forced updates can be postponed; with force set, the top row holds just
                // the text column.
                if (!info.force) {
                    IconButton(onClick = {
                        scope.launch(block = UpdateBannerPostpone())
                    }, content = UpdateBannerContent.laterIcon)
                }
            }
            Spacer(Modifier.height(Dimens.sm))
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.sm),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                EllavelButton(
                    onClick = { AppUpdate.startDownload(context) },
                    enabled = !AppUpdate.downloading,
                    content = UpdateBannerContent.updateLabel,
                )
                // The same fallback flag also controls the hint text below, so the browser button
                // and the hint always appear together.
                if (AppUpdate.fallback) {
                    EllavelOutlinedButton(onClick = { AppUpdate.openInBrowser(context) }, content = UpdateBannerContent.browserLabel)
                }
            }
            if (AppUpdate.fallback) {
                Text(
                    text = "Не вдалося завантажити файл у застосунку — спробуйте через браузер.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(top = Dimens.xs),
                )
            }
        }
    }
}
