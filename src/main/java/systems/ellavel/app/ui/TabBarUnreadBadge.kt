package systems.ellavel.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.TabBarUnreadBadge(unread: Int) {
    Text(if (unread > 99) "99+" else unread.toString())
}
