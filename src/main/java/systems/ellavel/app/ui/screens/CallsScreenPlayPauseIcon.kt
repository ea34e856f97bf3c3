/*
 * Draws the play button icon of the call player. While prep is true it shows a 20 dp spinner.
 * Otherwise it shows Pause when audio.isPlaying is true and PlayArrow when it is not. prep is
 * fixed when the object is built, while isPlaying is read from audio each time this composes.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Pause
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Іконка play/pause у плеєрі дзвінка: спінер під час `prep`, інакше play/pause. */
internal class CallsScreenPlayPauseIcon(
    private val prep: Boolean,
    private val audio: CallAudio,
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        // prep is checked first, so the spinner shows even when audio is already playing.
        if (prep) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                strokeWidth = 2.dp
            )
        } else if (audio.isPlaying) {
            Icon(
                Icons.Filled.Pause,
                contentDescription = "Пауза",
                tint = androidx.compose.material3.MaterialTheme.colorScheme.primary
            )
        } else {
            Icon(
                Icons.Filled.PlayArrow,
                contentDescription = "Грати",
                tint = androidx.compose.material3.MaterialTheme.colorScheme.primary
            )
        }
    }
}
