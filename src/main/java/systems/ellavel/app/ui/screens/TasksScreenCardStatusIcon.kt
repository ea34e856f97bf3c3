/*
 * Shows a task card's status as an icon: a green check circle when the task is done, otherwise a
 * dim empty circle.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.RadioButtonUnchecked
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import systems.ellavel.app.ui.theme.EllavelGreen
import systems.ellavel.app.ui.theme.EllavelTextDim

/** The status tick of a task card. */
internal class TasksScreenCardStatusIcon(private val isDone: Boolean) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The content descriptions name the action a tap would take, not the current state: the
        // done icon is described as returning the task to work.
        if (isDone) Icon(Icons.Outlined.CheckCircle, contentDescription = "Повернути в роботу", tint = EllavelGreen)
        else Icon(Icons.Outlined.RadioButtonUnchecked, contentDescription = "Виконати", tint = EllavelTextDim)
    }
}
