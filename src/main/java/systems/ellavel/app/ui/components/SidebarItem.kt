/*
 * Holds one sidebar entry as a route string, a label and a vector icon.
 */
package systems.ellavel.app.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

data class SidebarItem(
    val route: String,
    val label: String,
    val icon: ImageVector,
)
