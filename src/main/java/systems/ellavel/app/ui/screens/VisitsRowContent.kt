package systems.ellavel.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import systems.ellavel.app.data.VisitRecord

/**
 * Body row of the visits table, rendered for each indexed item.
 *
 * Captured state:
 *  - [items]        — the visit records being rendered.
 *  - [zebra]        — background color for odd rows.
 *  - [scrollState]  — shared horizontal-scroll state so all rows
 *    scroll together.
 *  - [onDial]       — invoked when a non-blank phone cell is tapped.
 */
private class VisitsRowContent(
    private val items: List<VisitRecord>,
    private val zebra: Color,
    private val scrollState: ScrollState,
    private val onDial: (VisitRecord) -> Unit,
) {

    @Composable
    fun invoke(
        @Suppress("UNUSED_PARAMETER") scope: LazyItemScope,
        index: Int,
    ) {
        // Throws IndexOutOfBoundsException if index falls outside items, so the caller's item
        // count must match items.size.
        val v = items[index]
        // A blank src_key is treated as "direct" before lookup, so srcMeta never receives an empty
        // or whitespace-only key.
        val raw = v.src_key.ifBlank { "direct" }
        val (srcLabel, srcColor) = srcMeta(raw)
        Row(
            Modifier
                .fillMaxWidth()
                .background(if (index % 2 == 1) zebra else Color.Transparent)
                .horizontalScroll(scrollState)
                .padding(vertical = 7.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Each cell has a fixed width, which keeps columns lined up across rows that scroll
            // together; changing one width means matching the header.
            Column(Modifier.width(124.dp).padding(horizontal = 10.dp)) {
                Text(
                    v.date.ifBlank { "—" },
                    fontSize = 12.sp,
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = 1,
                )
                // The time line is left out entirely when blank, so rows without a time are a
                // single line tall.
                if (v.time.isNotBlank()) {
                    Text(
                        v.time,
                        fontSize = 11.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                    )
                }
            }
            Row(
                Modifier.width(104.dp).padding(horizontal = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(Modifier.size(8.dp).background(srcColor, CircleShape))
                // The two leading spaces separate the label from the colored dot without a Spacer.
                Text("  $srcLabel", fontSize = 12.sp, color = srcColor, maxLines = 1)
            }
            // Phone is tappable when non-blank and hands the record to
            // onDial; blank phones show an em-dash with no click action.
            Box(Modifier.width(150.dp).padding(horizontal = 10.dp)) {
                if (v.phone.isNotBlank()) {
                    Text(
                        v.phone,
                        fontSize = 12.sp,
                        color = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.clickable { onDial(v) },
                        maxLines = 1,
                    )
                } else {
                    Text(
                        "—",
                        fontSize = 12.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            // deviceLabel may return blank, so the em-dash fallback is applied to its result
            // rather than to v.device.
            Cell(deviceLabel(v.device).ifBlank { "—" }, 96.dp)
            Cell(v.sent_date.ifBlank { "—" }, 104.dp)
            // Delay between the sent date and the visit date; em-dash
            // when it can't be computed.
            Cell(delayLabel(v.sent_date, v.date) ?: "—", 92.dp)
            // Time on site as a human-readable label; em-dash when absent.
            Cell(durationLabel(v.time_on_site) ?: "—", 92.dp)
            Cell(v.utm_campaign.ifBlank { "—" }, 150.dp)
        }
        // The divider sits outside the scrolling Row, so it spans the visible width and does not
        // move sideways with the cells.
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f))
    }
}
