/*
 * Effect cleanup that stops call audio when its DisposableEffect is disposed.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.runtime.DisposableEffectResult

class CallsScreenStopAudioOnDispose(private val audio: CallAudio) : DisposableEffectResult {
    override fun dispose() = audio.stop()
}
