/*
 * Draws a task card's priority as "P" plus the number, tinted with the band colour the caller
 * passes in; prio 7 reads "P7".
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import systems.ellavel.app.ui.theme.Dimens

/** The priority badge of a task card, in its band's colour. */
internal class TasksScreenCardPrioBadge(private val prio: Int, private val band: Color) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Only the padding and the colour are set here; the number is not checked against any
        // range.
        Text("P$prio", Modifier.padding(horizontal = Dimens.sm, vertical = 2.dp), color = band, style = MaterialTheme.typography.labelMedium)
    }
}
