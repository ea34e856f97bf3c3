/*
 * Fills the move-to-task button's RowScope with an 18 dp spinner while moving is true and with the
 * fixed label otherwise. The flag is fixed at construction, so the form builds a new instance on
 * every recomposition.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The move-to-task button's content: a spinner while the task is made. */
internal class IdeasScreenMoveButtonContent(private val moving: Boolean) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        if (moving) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp) else Text("Перетворити на задачу")
    }
}
