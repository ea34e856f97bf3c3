/*
 * Renders the body of the idea create/edit sheet. Every editable value lives in a MutableState
 * supplied by the caller, so this object only reads and writes those states; the one piece of
 * state it keeps itself is the manager-visibility flag. Typing, chip taps and attachment edits
 * update the states. The save button checks the title, trims the text fields and hands an
 * IdeaSaveRequest to onSave. The move and delete buttons appear only when their callbacks are
 * non-null, and delete only raises confirmDeleteState.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import systems.ellavel.app.data.FileAttachment
import systems.ellavel.app.data.Idea
import systems.ellavel.app.data.IdeaSaveRequest
import systems.ellavel.app.ui.UserSession
import systems.ellavel.app.ui.components.AttachmentsSection
import systems.ellavel.app.ui.components.EllavelButton
import systems.ellavel.app.ui.components.EllavelChip
import systems.ellavel.app.ui.components.EllavelOutlinedButton
import systems.ellavel.app.ui.theme.Dimens
import systems.ellavel.app.ui.theme.EllavelCoral

/**
 * Контент sheet'а форми створення/редагування ідеї.
 */
internal class IdeasScreenFormContent(
    private val idea: Idea,
    private val saving: Boolean,
    private val onSave: (IdeaSaveRequest) -> Unit,
    private val onMoveToTask: (() -> Unit)?,
    private val moving: Boolean,
    private val onDelete: (() -> Unit)?,
    private val titleState: MutableState<String>,
    private val titleErrorState: MutableState<Boolean>,
    private val descriptionState: MutableState<String>,
    private val categoryState: MutableState<String>,
    private val statusState: MutableState<String>,
    private val filesState: MutableState<List<FileAttachment>>,
    private val filesTouchedState: MutableState<Boolean>,
    private val confirmDeleteState: MutableState<Boolean>,
) : @Composable (ColumnScope) -> Unit {

    @Composable
    override fun invoke(sheetScope: ColumnScope) {
        // These are delegated properties over the caller's states: assigning title here writes
        // titleState.value. The caller therefore sees every edit and can reset the form by setting
        // those states.
        var title by titleState
        var titleError by titleErrorState
        var description by descriptionState
        var category by categoryState
        var status by statusState
        var files by filesState
        var filesTouched by filesTouchedState
        var confirmDelete by confirmDeleteState

        // Scrolls vertically so long descriptions and attachment lists stay reachable inside the
        // sheet.
        Column(
            Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Dimens.lg)
                .padding(bottom = Dimens.xl),
            verticalArrangement = Arrangement.spacedBy(Dimens.sm)
        ) {
            // A blank id marks an idea that has not been saved yet; the same id goes back
            // unchanged in the save request.
            Text(
                if (idea.id.isBlank()) "Нова ідея" else "Редагувати ідею",
                style = MaterialTheme.typography.titleLarge,
                color = MaterialTheme.colorScheme.onSurface
            )
            // Any keystroke clears titleError, so the red hint left by a failed save disappears as
            // soon as the user types.
            OutlinedTextField(
                value = title, onValueChange = { title = it; titleError = false },
                label = { Text("Назва *") }, singleLine = true, isError = titleError,
                modifier = Modifier.fillMaxWidth()
            )
            // Shown only after a save attempt with a blank title has set titleError.
            if (titleError) Text(
                "Вкажіть назву", color = EllavelCoral,
                style = MaterialTheme.typography.labelSmall
            )
            OutlinedTextField(
                value = description, onValueChange = { description = it },
                label = { Text("Опис (необов'язково)") },
                modifier = Modifier.fillMaxWidth()
            )
            Text(
                "Категорія", style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // Each chip row has its own remembered horizontal scroll state, so the category and
            // status rows scroll independently.
            Row(
                Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(Dimens.sm)
            ) {
                // A chip is selected when its value equals the current category. A stored category
                // missing from IDEA_CATEGORIES leaves every chip unselected, but it is kept and
                // saved until a chip is tapped.
                for (c in IDEA_CATEGORIES) EllavelChip(
                    selected = category == c,
                    onClick = { category = c },
                    label = { IdeasScreenFormCategoryLabel(c)() }
                )
            }
            Text(
                "Статус", style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Row(
                Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(Dimens.sm)
            ) {
                // Same selection rule as the categories, applied to status against IDEA_STATUSES.
                for (s in IDEA_STATUSES) EllavelChip(
                    selected = status == s,
                    onClick = { status = s },
                    label = { IdeasScreenFormStatusLabel(s)() }
                )
            }

            // mgr_visible — checkbox, лише для ролі "admin".
            var mgrVisible by remember(idea.id) { mutableStateOf(idea.mgr_visible) }
            // mgrVisible is remembered per idea.id, so opening another idea reseeds it from that
            // idea's mgr_visible. The checkbox appears only for role "admin", yet the value is
            // sent on every save, so other roles save the idea's existing flag unchanged.
            if (UserSession.role == "admin") {
                Row(
                    Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically
                ) {
                    Checkbox(checked = mgrVisible, onCheckedChange = { mgrVisible = it })
                    Text(
                        "Видно менеджерам",
                        color = MaterialTheme.colorScheme.onSurface
                    )
                }
            }

            // Any change reported by the attachments section sets filesTouched, which later
            // decides whether the file list goes into the request.
            AttachmentsSection(
                entity = "idea", entityId = idea.id,
                files = files, onFilesChange = { files = it; filesTouched = true }
            )

            // Disabled while saving. files is sent when the user changed attachments or the idea
            // already had a list, and null otherwise. Example: a new idea with files == null and
            // no attachment edits sends files = null; the same idea after adding one file sends a
            // one-element list.
            EllavelButton(
                onClick = {
                    if (title.isBlank()) {
                        // A title of only spaces counts as blank: the error is raised and onSave
                        // is not called.
                        titleError = true; return@EllavelButton
                    }
                    onSave(
                        IdeaSaveRequest(
                            id = idea.id,
                            title = title.trim(),
                            description = description.trim(),
                            category = category,
                            status = status,
                            author = idea.author,
                            mgr_visible = mgrVisible,
                            files = if (filesTouched || idea.files != null) files else null
                        )
                    )
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = Dimens.sm),
                enabled = !saving,
                { IdeasScreenSaveButtonContent(saving)(this) }
            )

            // Present only when onMoveToTask is given. The button is disabled while moving, and
            // its content switches to a spinner.
            if (onMoveToTask != null) EllavelOutlinedButton(
                onClick = onMoveToTask,
                modifier = Modifier.fillMaxWidth(),
                enabled = !moving,
                { IdeasScreenMoveButtonContent(moving)(this) }
            )

            // Tapping only sets confirmDeleteState to true; this button does not delete anything
            // by itself.
            if (onDelete != null) TextButton(
                onClick = { confirmDelete = true }, modifier = Modifier.fillMaxWidth()
            ) { Text("Видалити ідею", color = EllavelCoral) }
        }
    }
}
