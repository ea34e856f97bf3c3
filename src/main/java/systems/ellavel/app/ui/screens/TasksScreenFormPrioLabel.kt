/*
 * Shows the form's current priority with its band name in the band colour; prio 4 reads "P4 · "
 * followed by whatever prioBandStr returns for 4.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import systems.ellavel.app.ui.theme.Dimens

/** The form's priority value and its band, in the band's colour. */
internal class TasksScreenFormPrioLabel(private val band: Color, private val prio: MutableState<Int>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // It reads prio.value on each composition, so a change made by the form's minus or plus
        // buttons redraws it.
        Text("P${prio.value} · ${prioBandStr(prio.value)}", Modifier.padding(horizontal = Dimens.md, vertical = Dimens.xs),
            color = band, style = MaterialTheme.typography.labelLarge)
    }
}
