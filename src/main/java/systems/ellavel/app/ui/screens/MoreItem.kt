/*
 * Holds one entry's label, icon, badge count and click callback.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Callers may omit badge, which then defaults to 0.
 */
internal class MoreItem(
    val label: String,
    val icon: ImageVector,
    val badge: Int = 0,
    val action: () -> Unit,
)
