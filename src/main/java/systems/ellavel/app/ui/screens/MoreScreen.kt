/*
 * Builds the "Ще" screen from a fixed table of route keys, labels and icons. The table is narrowed
 * to the entries the session allows and turned into tile items with click actions, and two fixed
 * entries for settings and profile are added after it. MoreScreen owns the list and the grid
 * layout, while MoreTile draws one entry from the item it is given. The Telegram badge count comes
 * from the caller and reaches only the tile keyed "telegram"; every other section tile gets zero.
 * A tap runs the item's stored action, and neither function keeps any state of its own.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.AdsClick
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Handshake
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Hub
import androidx.compose.material.icons.filled.ImportContacts
import androidx.compose.material.icons.filled.Inbox
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material.icons.filled.ManageAccounts
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import systems.ellavel.app.ui.UserSession
import systems.ellavel.app.ui.components.EllavelCard
import systems.ellavel.app.ui.components.StatusPill
import systems.ellavel.app.ui.theme.Dimens
import systems.ellavel.app.ui.theme.EllavelCoral
import systems.ellavel.app.ui.theme.EllavelPurple

// "Ще" — launcher of extra sections. Items are filtered via [UserSession.canRoute], then
// Settings and Profile are appended, and everything is rendered as tiles. Tapping a section
// item passes its route key to [onOpenSection].

@Composable
fun MoreScreen(onOpenSection: (String) -> Unit, onSettings: () -> Unit, onProfile: () -> Unit, telegramBadge: Int = 0) {
    // The order of this list is the order of tiles in the grid, read row by row across two
    // columns. Each key is both the value checked by UserSession.canRoute and the value passed to
    // onOpenSection, so renaming one changes both.
    val defs = listOf(
        Triple("funnel", "Воронка", Icons.Filled.BarChart),
        Triple("visits", "Візити", Icons.Filled.Visibility),
        Triple("leads", "Заявки", Icons.Filled.Inbox),
        Triple("finance", "Фінанси", Icons.Filled.AccountBalanceWallet),
        Triple("invoices", "Рахунки", Icons.Filled.ReceiptLong),
        Triple("deals", "Угоди", Icons.Filled.Handshake),
        Triple("calls", "Дзвінки", Icons.Filled.Call),
        Triple("ideas", "Ідеї", Icons.Filled.Lightbulb),
        Triple("ads", "Реклама", Icons.Filled.AdsClick),
        Triple("scripts", "Скрипти", Icons.Filled.Description),
        Triple("campaigns", "Розсилки", Icons.Filled.Campaign),
        Triple("marketing2", "Автоворонка", Icons.Filled.Hub),
        Triple("users", "Користувачі", Icons.Filled.ManageAccounts),
        Triple("remcal", "Нагадування", Icons.Filled.CalendarMonth),
        Triple("actions", "Дії", Icons.Filled.History),
        Triple("web", "Веб-кабінет", Icons.Filled.Language),
        Triple("teamchat", "Чат команди", Icons.Filled.Groups),
        Triple("telegram", "Telegram", Icons.AutoMirrored.Filled.Send),
        Triple("parties", "Клієнти", Icons.Filled.ImportContacts),
    )

    // Each lambda captures its own key, so a tap reports the key of the tile that was pressed.
    // Only the telegram entry carries the caller's badge, so if canRoute rejects telegram the
    // count is not shown anywhere. Settings and Profile bypass the filter, so the grid always has
    // at least these two tiles.
    val sections = defs.filter { (key, _, _) -> UserSession.canRoute(key) }.map { (key, label, icon) ->
        MoreItem(label, icon, if (key == "telegram") telegramBadge else 0) { onOpenSection(key) }
    } + listOf(
        MoreItem("Налаштування", Icons.Filled.Settings, action = onSettings),
        MoreItem("Профіль", Icons.Filled.Person, action = onProfile),
    )

    // The heading sits outside the grid, so it stays in place while only the tiles scroll beneath
    // it.
    Column(Modifier.fillMaxSize().padding(horizontal = Dimens.lg)) {
        Text("Ще", modifier = Modifier.padding(top = Dimens.lg, bottom = Dimens.md),
            color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.headlineSmall)

        // Scrolling two-column grid of tiles.
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = Dimens.xl),
            verticalArrangement = Arrangement.spacedBy(Dimens.md),
            horizontalArrangement = Arrangement.spacedBy(Dimens.md),
        ) {
            // No item keys are given, so tiles are matched by their position in sections.
            items(sections) { item ->
                MoreTile(item)
            }
        }
    }
}

@Composable
internal fun MoreTile(item: MoreItem) {
    // The whole card is the click target. Its fixed 100 dp height keeps both tiles in a row the
    // same size, whatever the label.
    EllavelCard(Modifier.fillMaxWidth().height(100.dp).clickable(onClick = item.action)) {
        Column(Modifier.fillMaxSize().padding(Dimens.md)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier.size(40.dp)
                        .background(EllavelPurple.copy(alpha = 0.15f), RoundedCornerShape(12.dp)),
                    contentAlignment = Alignment.Center,
                ) {
                    // There is no content description because the label text below already names
                    // the tile.
                    Icon(item.icon, null, modifier = Modifier.size(22.dp), tint = EllavelPurple)
                }
                // This weighted spacer pushes the badge and the chevron to the right edge of the
                // row.
                Spacer(Modifier.weight(1f))
                // A badge of zero or less shows no pill.
                if (item.badge > 0) {
                    // Counts above 99 are capped, so 150 shows as "99+" while 7 shows as "7".
                    StatusPill(if (item.badge > 99) "99+" else item.badge.toString(), EllavelCoral, Modifier.padding(end = Dimens.xs))
                }
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, modifier = Modifier.size(20.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // This second weighted spacer takes the free height and pushes the label to the bottom
            // of the card.
            Spacer(Modifier.weight(1f))
            // The label is limited to one line, so a long label is cut off instead of growing the
            // tile.
            Text(
                item.label,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyLarge,
                maxLines = 1,
            )
        }
    }
}
