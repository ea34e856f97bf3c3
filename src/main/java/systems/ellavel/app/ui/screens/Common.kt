/*
 * Provides a swipe-to-reveal list row and helpers that format money and Ukrainian phone numbers.
 * The row stacks a hidden action button under the content and moves the content with a shared
 * Animatable offset. When a drag ends, the row settles fully open or closed, and an isOpen flag
 * decides which tap handler runs. The phone helpers keep only digits and turn forms with a 380
 * prefix into a 10-digit local number starting with 0, either for dialling or for display.
 */
package systems.ellavel.app.ui.screens

import android.net.Uri
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import kotlinx.coroutines.launch
import systems.ellavel.app.ui.theme.Dimens

/** A row that can be swiped left to reveal an action button on its right. */
@Composable
fun SwipeActionRow(
    icon: ImageVector,
    backgroundColor: Color,
    contentDescription: String,
    onAction: () -> Unit,
    onClick: () -> Unit,
    content: @Composable () -> Unit,
) {
    val density = LocalDensity.current
    val actionWidth = 76.dp
    // The action width in pixels is the open position, and half of it is the release threshold, so
    // open and close stay consistent across screen densities.
    val actionPx = with(density) { actionWidth.toPx() }
    // Horizontal content offset in pixels: 0 is closed, negative values mean swiped left, and
    // -actionPx is fully open.
    val offset = remember { Animatable(0f) }
    val isOpen = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    fun close() {
        isOpen.value = false
        scope.launch { offset.animateTo(0f) }
    }

    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        // The action layer stays invisible until the content has moved more than 8px left, so it
        // does not show through a row at rest.
        Box(
            modifier = Modifier
                .matchParentSize()
                .alpha(if (offset.value < -8f) 1f else 0f),
            contentAlignment = Alignment.CenterEnd
        ) {
            // The button is clickable only while the row is open, so taps on the still-hidden
            // button do nothing.
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .width(actionWidth)
                    .clip(RoundedCornerShape(Dimens.cardRadius))
                    .background(backgroundColor)
                    .then(
                        if (isOpen.value) Modifier.clickable {
                            // The row is closed before onAction runs, so it slides back even if
                            // the action changes the list.
                            close()
                            onAction()
                        } else Modifier
                    ),
                contentAlignment = Alignment.Center
            ) {
                Icon(icon, contentDescription = contentDescription, tint = Color.White)
            }
        }
        // Each drag delta launches its own coroutine that applies SwipeActionRowDragStep to the
        // shared offset.
        val draggableState = rememberDraggableState { delta ->
            scope.launch(block = SwipeActionRowDragStep(offset, delta, actionPx))
        }
        Box(
            modifier = Modifier
                .offset { IntOffset(offset.value.roundToInt(), 0) }
                .draggable(
                    state = draggableState,
                    orientation = Orientation.Horizontal,
                    onDragStopped = {
                        if (offset.value < -actionPx / 2) {
                            // The row opens only when released past half the action width. For
                            // example, at density 3, actionPx is 228 and the threshold is -114, so
                            // a release at -120 animates to -228.
                            isOpen.value = true
                            offset.animateTo(-actionPx)
                        } else {
                            isOpen.value = false
                            offset.animateTo(0f)
                        }
                    }
                )
                .clickable {
                    // While the row is open, a tap on the content closes it instead of calling
                    // onClick.
                    if (isOpen.value) close() else onClick()
                },
            contentAlignment = Alignment.TopStart
        ) {
            content()
        }
    }
}

/**
 * Rounds to a whole number with no decimals, e.g. 1234.6 becomes "1235 грн".
 */
fun formatMoney(v: Double): String = "%.0f грн".format(v)

/** Канонический формат номера для вызова в Мериция. */
fun ellavelTelNumber(phone: String?): String {
    // A null number counts as empty, and all non-digits are dropped, so "+380 (50) 123-45-67"
    // becomes "380501234567".
    val d = (phone ?: "").filter { it.isDigit() }
    // Cases are checked in order, and any other digit count gets a plus prefix, e.g. "12345678901"
    // becomes "+12345678901".
    return when {
        d.length == 12 && d.startsWith("380") -> "0" + d.takeLast(9)  // 380XXXXXXXXX -> 0XXXXXXXXX
        d.length == 10 && d.startsWith("0") -> d                       // уже 0XXXXXXXXX
        d.length == 9 -> "0" + d                                        // XXXXXXXXX -> 0XXXXXXXXX
        d.isEmpty() -> ""
        else -> "+$d"
    }
}

/** A tel: URI with the normalised number. */
fun ellavelTelUri(phone: String?): Uri = Uri.parse("tel:${ellavelTelNumber(phone)}")

/**
 * Returns the input unchanged unless it holds exactly 12 digits starting with 380 or 10 digits
 * starting with 0, so 9-digit numbers are not reformatted here.
 */
fun uiPhone(p: String): String {
    val d = p.filter { it.isDigit() }
    val local = when {
        // Dropping only the first two digits keeps the 0 of 380, e.g. "380501234567" becomes
        // "0501234567".
        d.length == 12 && d.startsWith("380") -> d.substring(2)
        d.length == 10 && d.startsWith("0") -> d
        else -> return p
    }
    // Groups the 10 local digits as 3-3-2-2, e.g. "050 123 45 67".
    return "${local.substring(0, 3)} ${local.substring(3, 6)} ${local.substring(6, 8)} ${local.substring(8, 10)}"
}
