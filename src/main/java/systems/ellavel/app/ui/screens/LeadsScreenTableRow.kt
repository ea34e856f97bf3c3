/*
 * Serves as a lazy list's item content, taking the item scope and an index and drawing the lead at
 * that index across fixed-width columns. The fixed widths keep the columns aligned from row to
 * row. Every tap goes through a LeadsScreenRowAction that pairs one callback with the lead and is
 * remembered per callback and lead. A thin divider follows the row.
 */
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import systems.ellavel.app.data.LeadFull
import systems.ellavel.app.ui.components.StatusPill

// Row of the leads table: one row per lead, zebra-striped, scrolled horizontally with the shared scroll state.
class LeadsScreenTableRow(
val items: List<LeadFull>,
val zebra: Color,
val onOpen: (LeadFull) -> Unit,
val scroll: ScrollState,
val onDial: (LeadFull) -> Unit,
val onCrm: (LeadFull) -> Unit,
val onDeal: (LeadFull) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
@Composable
override fun invoke(scope: LazyItemScope, index: Int) {
// index must lie within items; get throws otherwise.
val lead = items.get(index)
// Odd indices get the zebra colour and even ones stay transparent: rows 0, 2 and 4 are plain, rows
// 1 and 3 striped.
val zebraBg = if (index % 2 == 1) zebra else Color.Transparent
// The action is remembered against onOpen and lead, so recompositions reuse one object while
// neither changes. clickable comes before horizontalScroll, so a tap anywhere on the row opens the
// lead, while scrolling moves the content of every row that shares scroll.
Row(modifier = Modifier.fillMaxWidth().background(zebraBg).clickable(onClick = remember(onOpen, lead) {
LeadsScreenRowAction(onOpen, lead)
}).horizontalScroll(scroll).padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
Column(modifier = Modifier.width(104.dp).padding(horizontal = 10.dp)) {
Text(text = lead.date.ifBlank {
"—"
}, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurface, maxLines = 1)
if (lead.time.isNotBlank()) {
Text(text = lead.time, fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1)
}
}
// A blank name shows as "Без імені".
Cell(text = lead.name.ifBlank {
"Без імені"
}, w = 140.dp)
Box(modifier = Modifier.width(168.dp).padding(horizontal = 10.dp), contentAlignment = Alignment.TopStart) {
if (lead.phone.isNotBlank()) {
// The phone text has its own clickable, so tapping the number calls onDial with the lead instead
// of opening the row.
Text(text = uiPhone(lead.phone), fontSize = 12.sp, color = MaterialTheme.colorScheme.primary, modifier = Modifier.clickable(onClick = remember(onDial, lead) {
LeadsScreenPhoneTap(onDial, lead)
}), softWrap = false, maxLines = 1)
} else {
Text(text = "—", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
}
}
Box(modifier = Modifier.width(104.dp).padding(horizontal = 10.dp), contentAlignment = Alignment.TopStart) {
// A blank src_key falls back to source before the lookup; if leadSrcMeta returns a blank label,
// the cell shows a dash.
val srcMeta = leadSrcMeta(lead.src_key.ifBlank {
lead.source
})
val srcLabel = srcMeta.first
val srcColor = srcMeta.second
if (srcLabel.isNotBlank()) {
StatusPill(text = srcLabel, color = srcColor)
} else {
Text(text = "—", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
}
}
Cell(text = leadDevice(lead.device), w = 92.dp)
Box(modifier = Modifier.width(104.dp).padding(horizontal = 10.dp), contentAlignment = Alignment.TopStart) {
if (lead.temp.isNotBlank()) {
StatusPill(text = tempLabel(lead.temp), color = tempColor(lead.temp))
} else {
Text(text = "—", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
}
}
// takeUnless turns a blank comment into null, so the cell shows a dash.
Cell(text = lead.comment.takeUnless {
it.isBlank()
} ?: "—", w = 170.dp)
Row(modifier = Modifier.width(132.dp), verticalAlignment = Alignment.CenterVertically) {
// The dial button is disabled when the phone is blank, matching the dash in the phone column.
IconButton(onClick = remember(onDial, lead) {
LeadsScreenDialAction(onDial, lead)
}, enabled = lead.phone.isNotBlank(), modifier = Modifier.size(36.dp)) {
Icon(Icons.Filled.Call, contentDescription = null)
}
IconButton(onClick = remember(onCrm, lead) {
LeadsScreenCrmAction(onCrm, lead)
}, modifier = Modifier.size(36.dp)) {
Icon(Icons.Filled.Person, contentDescription = null)
}
IconButton(onClick = remember(onDeal, lead) {
LeadsScreenDealAction(onDeal, lead)
}, modifier = Modifier.size(36.dp)) {
Icon(Icons.Filled.Add, contentDescription = null)
}
}
}
// Sits outside the scrolling Row, so the divider does not move with horizontal scrolling.
HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f))
}
}
