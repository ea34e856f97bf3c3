/*
 * Holds one named, colored row of visit and lead counts.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.ui.graphics.Color

internal data class SrcRow(val name: String, val color: Color, val visits: Int, val leads: Int) {
    /**
     * Percent of visits that became leads, e.g. 5 leads over 200 visits gives 2.5; zero or
     * negative visits return 0.0 instead of dividing.
     */
    val conv: Double get() = if (visits > 0) leads * 100.0 / visits else 0.0
}
