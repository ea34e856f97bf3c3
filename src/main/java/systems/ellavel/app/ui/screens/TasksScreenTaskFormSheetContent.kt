/*
 * Lays out the body of the task edit sheet as a scrolling column of title, description, priority,
 * status, deadline, manager visibility, attachments, save and delete. The field values live in
 * MutableState holders owned by the caller, so every edit writes straight back into them and they
 * survive this object being recreated. Save first checks the title, then builds one
 * TaskSaveRequest from those states plus fields copied unchanged from the original task, and hands
 * it to onSave. Delete only sets confirmDelete; onDelete itself is never called here.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import systems.ellavel.app.data.FileAttachment
import systems.ellavel.app.data.TaskItem
import systems.ellavel.app.data.TaskSaveRequest
import systems.ellavel.app.ui.UserSession
import systems.ellavel.app.ui.components.AttachmentsSection
import systems.ellavel.app.ui.components.EllavelButton
import systems.ellavel.app.ui.components.EllavelChip
import systems.ellavel.app.ui.theme.Dimens
import systems.ellavel.app.ui.theme.EllavelCoral

internal class TasksScreenTaskFormSheetContent(
    private val task: TaskItem,
    private val saving: Boolean,
    private val onSave: (TaskSaveRequest) -> Unit,
    private val onDelete: (() -> Unit)?,
    private val title: MutableState<String>,
    private val titleError: MutableState<Boolean>,
    private val description: MutableState<String>,
    private val prio: MutableState<Int>,
    private val status: MutableState<String>,
    private val due: MutableState<String>,
    private val files: MutableState<List<FileAttachment>>,
    private val filesTouched: MutableState<Boolean>,
    private val confirmDelete: MutableState<Boolean>,
) : @Composable (ColumnScope) -> Unit {

    @Composable
    override fun invoke(modalScope: ColumnScope) {
        Column(
            Modifier.fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Dimens.lg)
                .padding(bottom = Dimens.xl),
            verticalArrangement = Arrangement.spacedBy(Dimens.sm),
        ) {
            // A blank id marks a task that has not been saved yet, so the heading switches between
            // creating and editing.
            Text(if (task.id.isBlank()) "Нова задача" else "Редагувати задачу",
                style = MaterialTheme.typography.titleLarge,
                color = MaterialTheme.colorScheme.onSurface)
            // Typing clears titleError at once, so the red hint disappears as soon as the user
            // edits the title after a failed save.
            OutlinedTextField(
                value = title.value,
                onValueChange = { title.value = it; titleError.value = false },
                label = { Text("Назва") },
                isError = titleError.value,
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            if (titleError.value) {
                Text("Вкажіть назву", color = EllavelCoral,
                    style = MaterialTheme.typography.labelSmall)
            }
            OutlinedTextField(
                value = description.value,
                onValueChange = { description.value = it },
                label = { Text("Опис") },
                modifier = Modifier.fillMaxWidth(),
            )
            // Priority picker, tinted with the colour of the current priority band.
            Text("Пріоритет", style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant)
            // The minus and plus buttons clamp prio to 0..10: at 0, minus leaves it at 0, and at
            // 10, plus leaves it at 10.
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.sm),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The band colour is recomputed from prio.value on every recomposition, so the
                // pill and the plus sign change colour as the value crosses from one band to the
                // next.
                val band = prioBandColor(prio.value)
                IconButton(
                    onClick = { prio.value = (prio.value - 1).coerceIn(0, 10) },
                    modifier = Modifier.size(40.dp),
                    content = { Text("−") },
                )
                // RoundedCornerShape(50) rounds the pill fully, and its fill is the band colour at
                // 15% opacity behind the full-colour label.
                Surface(
                    shape = RoundedCornerShape(50),
                    color = band.copy(alpha = 0.15f),
                    content = { TasksScreenFormPrioLabel(band, prio)() },
                )
                IconButton(
                    onClick = { prio.value = (prio.value + 1).coerceIn(0, 10) },
                    modifier = Modifier.size(40.dp),
                    content = { TasksScreenFormPrioUpLabel(band)() },
                )
            }
            Text("Статус", style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant)
            Row(
                Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(Dimens.sm),
            ) {
                // There is one chip per entry of TASK_STATUSES. Only the chip equal to
                // status.value is selected, so a status outside that list selects none.
                TASK_STATUSES.forEach { s ->
                    EllavelChip(selected = status.value == s, onClick = { status.value = s },
                        { TasksScreenFormStatusChipLabel(s)() })
                }
            }
            // The deadline is kept exactly as typed; the label asks for dd.mm or dd.mm.yy, but the
            // text is only trimmed at save and never parsed here.
            OutlinedTextField(
                value = due.value,
                onValueChange = { due.value = it },
                label = { Text("Дедлайн (дд.мм або дд.мм.рр)") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // mgrVisible is local state keyed on task.id. It starts from the task's mgr_visible
            // and resets whenever a different task is shown, unlike the fields the caller holds.
            var mgrVisible by remember(task.id) { mutableStateOf(task.mgr_visible) }
            // Only admins see the checkbox, but every save sends mgrVisible, which for other roles
            // stays at the task's stored value.
            if (UserSession.role == "admin") {
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Checkbox(checked = mgrVisible, onCheckedChange = { mgrVisible = it })
                    Text("Видно менеджерам", color = MaterialTheme.colorScheme.onSurface)
                }
            }
            // Any change reported by the attachments section sets filesTouched, which later
            // decides whether the file list goes into the request.
            AttachmentsSection(
                entity = "task",
                entityId = task.id,
                files = files.value,
                onFilesChange = { files.value = it; filesTouched.value = true },
            )
            // A blank or whitespace-only title stops the save and shows the error. Otherwise
            // title, description and due are trimmed, and prio is sent both as the number and as
            // its band string, so prio 7 goes out as prio = 7 and priority = prioBandStr(7). files
            // is sent only if attachments were changed or the task already had a list; otherwise
            // it is null. Keeping the button disabled while saving blocks repeated taps.
            EllavelButton(
                onClick = {
                    if (title.value.isBlank()) { titleError.value = true; return@EllavelButton }
                    onSave(
                        TaskSaveRequest(
                            id = task.id,
                            title = title.value.trim(),
                            description = description.value.trim(),
                            priority = prioBandStr(prio.value),
                            prio = prio.value,
                            status = status.value,
                            due_date = due.value.trim(),
                            done_date = task.done_date,
                            idea_id = task.idea_id,
                            mgr_visible = mgrVisible,
                            files = if (filesTouched.value || task.files != null) files.value else null,
                        )
                    )
                },
                modifier = Modifier.fillMaxWidth().padding(top = Dimens.sm),
                enabled = !saving,
                content = { TasksScreenFormSaveButtonContent(saving)(this) },
            )
            // The delete button exists only when the caller passes onDelete, and tapping it only
            // sets confirmDelete to true.
            if (onDelete != null) {
                TextButton(
                    onClick = { confirmDelete.value = true },
                    modifier = Modifier.fillMaxWidth(),
                    content = { Text("Видалити", color = MaterialTheme.colorScheme.error) },
                )
            }
        }
    }

}
