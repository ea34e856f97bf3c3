/*
 * Draws a card holding a title, a two-entry legend and a canvas line chart that plots visits and
 * leads per index on one shared vertical scale. The top of that scale is computed once from the
 * larger maximum of both series and rounded up to a multiple of the step that niceStep picks. Both
 * the grid labels and yAt divide by this value. Inside the Canvas, the local xAt and yAt functions
 * turn an index and a value into pixels. They are passed to drawSeries, so both series and the
 * hour labels line up on the same axes, with x spacing taken from visits.size.
 */
package systems.ellavel.app.ui.screens

import android.graphics.Paint
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import systems.ellavel.app.ui.components.EllavelCard
import systems.ellavel.app.ui.theme.Dimens
import systems.ellavel.app.ui.theme.EllavelCoral
import systems.ellavel.app.ui.theme.EllavelPurple
import kotlin.math.ceil

/**
 * Hourly line chart with two series:
 * - Visits (Purple)
 * - Leads (Coral)
 *
 * Dashed horizontal grid lines with values on the left axis,
 * hour labels along the x-axis.
 */
@Composable
fun HourlyChart(
    labels: List<String>,
    visits: List<Int>,
    leads: List<Int>,
    title: String,
) {
    // With no visits nothing is emitted at all, not even the card or its title, while an empty
    // leads list still draws.
    if (visits.isEmpty()) return

    val maxVisits = visits.maxOrNull() ?: 0
    val maxLeads = leads.maxOrNull() ?: 0
    // Forcing max to at least 1 means all-zero data still gets a non-empty scale.
    val max = maxOf(maxVisits, maxLeads).coerceAtLeast(1)

    // Round to "nice" step depending on scale
    val step = niceStep(max)
    // Example: a max of 37 gives step 10, and ceil(3.7) * 10 = 40. Because niceMax is at least
    // step, it is never zero, so yAt never divides by zero.
    val niceMax = ((ceil(max.toDouble() / step) * step).toInt()).coerceAtLeast(step)

    val gridColor = MaterialTheme.colorScheme.outlineVariant
    val axisColor = MaterialTheme.colorScheme.onSurfaceVariant
    val density = LocalDensity.current
    // The text size is converted to pixels here because the Android Paint used for labels takes
    // raw pixels.
    val labelPx = with(density) { 10.sp.toPx() }

    EllavelCard(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(Dimens.lg)) {
            // Header row: title and legend
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = title,
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                    modifier = Modifier.weight(1f),
                )

                // Legend row
                Row(
                    horizontalArrangement = Arrangement.spacedBy(Dimens.md),
                    verticalAlignment = Alignment.Top,
                ) {
                    LegendDot(color = EllavelPurple, label = "Візити")
                    LegendDot(color = EllavelCoral, label = "Заявки")
                }
            }

            // Canvas
            Canvas(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(196.dp)
                    .padding(top = Dimens.md),
            ) {
                // The left padding leaves room for y labels drawn at x = 0, the bottom padding for
                // hour labels whose baseline sits at size.height, and the top padding keeps the
                // highest grid label from being clipped.
                val padL = with(density) { 30.dp.toPx() }
                val padB = with(density) { 20.dp.toPx() }
                val padT = with(density) { 6.dp.toPx() }
                val chartW = size.width - padL
                val chartH = size.height - padB - padT

                // Number of points along the X axis
                val n = visits.size

                // A single point is centred, which avoids dividing by n - 1 = 0. Otherwise index 0
                // lands at padL and index n - 1 at the right edge.
                fun xAt(i: Int) = padL + if (n == 1) chartW / 2 else chartW * (i.toFloat() / (n - 1))
                // A value of 0 maps to the chart bottom (padT + chartH) and niceMax maps to padT.
                // Every value is at most niceMax, so no point rises above the top padding.
                fun yAt(v: Int) = padT + chartH * (1f - v.toFloat() / niceMax)

                // Axis text is drawn on the underlying Android canvas with a Paint that is rebuilt
                // on each draw pass.
                val nativeCanvas = drawContext.canvas.nativeCanvas
                val labelPaint = Paint().apply {
                    color = axisColor.toArgb()
                    textSize = labelPx
                    isAntiAlias = true
                }

                // Horizontal grid lines + left Y-axis labels
                val gridCount = 4
                for (g in 0..gridCount) {
                    // This is integer arithmetic. Example: with niceMax 40 the five lines are
                    // labelled 0, 10, 20, 30 and 40 from bottom to top.
                    val value = niceMax * g / gridCount
                    val y = padT + chartH * (1f - g.toFloat() / gridCount)
                    drawLine(
                        color = gridColor,
                        start = Offset(padL, y),
                        end = Offset(size.width, y),
                        strokeWidth = 1f,
                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(6f, 6f), 0f),
                    )
                    // Shifting the baseline down by a third of the text size roughly centres each
                    // label on its grid line.
                    nativeCanvas.drawText(
                        value.toString(),
                        0f,
                        y + labelPx / 3,
                        labelPaint,
                    )
                }

                // Series polylines + points
                drawSeries(::xAt, ::yAt, visits, EllavelPurple)
                // Leads are drawn after visits, so where the two series overlap the coral points
                // sit on top.
                drawSeries(::xAt, ::yAt, leads, EllavelCoral)

                // X labels, about seven across the axis
                val tickEvery = (n / 7).coerceAtLeast(1)
                labelPaint.textAlign = Paint.Align.CENTER
                // Labels are placed with xAt, which spaces positions by visits.size rather than by
                // labels.size.
                for (i in labels.indices step tickEvery) {
                    nativeCanvas.drawText(
                        labels[i],
                        xAt(i),
                        size.height,
                        labelPaint,
                    )
                }
            }
        }
    }
}

/**
 * Shows a 9 dp filled circle in the series colour followed by its caption.
 */
@Composable
private fun LegendDot(color: Color, label: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Surface(
            modifier = Modifier.size(9.dp),
            shape = CircleShape,
            color = color,
        ) {}
        Text(
            text = label,
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(start = 6.dp),
        )
    }
}

/**
 * Picks the grid step from the data maximum by range. Example: a max of 120 gives 30, and 121
 * gives 50.
 */
private fun niceStep(max: Int): Int = when {
    max <= 8 -> 2
    max <= 20 -> 5
    max <= 50 -> 10
    max <= 120 -> 30
    max <= 300 -> 50
    max <= 600 -> 100
    else -> 200
}

/**
 * Draws a segment between each pair of consecutive points, then a dot on every point. One value
 * yields only a dot, and an empty list draws nothing. Because the caller supplies the coordinate
 * functions, every series shares its scale.
 */
private fun DrawScope.drawSeries(
    xAt: (Int) -> Float,
    yAt: (Int) -> Float,
    values: List<Int>,
    color: Color,
) {
    // Line
    for (i in 0 until values.size - 1) {
        val start = Offset(xAt(i), yAt(values[i]))
        val end = Offset(xAt(i + 1), yAt(values[i + 1]))
        drawLine(
            color = color,
            start = start,
            end = end,
            strokeWidth = 4f,
        )
    }
    // Points
    for (i in values.indices) {
        drawCircle(
            color = color,
            radius = 4f,
            center = Offset(xAt(i), yAt(values[i])),
        )
    }
}
