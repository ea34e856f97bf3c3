/*
 * Shared spacing scale in dp, plus the card corner radius and the touch-target size.
 */
package systems.ellavel.app.ui.theme

import androidx.compose.ui.unit.dp

object Dimens {
    val xs = 4.dp
    val sm = 8.dp
    val md = 12.dp
    val lg = 16.dp
    val xl = 24.dp
    val xxl = 32.dp
    val cardRadius = 16.dp
    val touch = 48.dp  // minimum touch target
}
