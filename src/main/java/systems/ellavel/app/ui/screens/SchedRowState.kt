/*
 * Keeps one schedule row's due and amount text as Compose state; scheduleId stays fixed.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

internal class SchedRowState(val scheduleId: String, due: String, amt: String) {
    var due by mutableStateOf(due)
    var amt by mutableStateOf(amt)
}
