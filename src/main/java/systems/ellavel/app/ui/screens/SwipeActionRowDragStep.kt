package systems.ellavel.app.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope

// Moves the swipe offset by the drag delta, kept between -actionPx and 0.
internal class SwipeActionRowDragStep(
    private val offset: Animatable<Float, AnimationVector1D>,
    private val delta: Float,
    private val actionPx: Float,
) : suspend (CoroutineScope) -> Unit {
    /**
     * snapTo moves without animating and stops any animation running on offset, so a drag takes
     * over at once.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Clamped so the row slides left by at most actionPx and never right; with actionPx 200,
        // value -180 and delta -50, the result is -200.
        offset.snapTo((offset.value + delta).coerceIn(-actionPx, 0f))
    }
}
