/*
 * The form's state lives in holders owned by the caller. name and nameError are edited here, while
 * confirmDelete is only set to true and the confirmation itself is left to the caller. Saving
 * calls onSave with the group's id (or an empty id for a new group), the trimmed name, and the
 * colour given at construction, which the form offers no control to change.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import systems.ellavel.app.data.ScriptGroup
import systems.ellavel.app.ui.components.EllavelButton
import systems.ellavel.app.ui.theme.Dimens
import systems.ellavel.app.ui.theme.EllavelCoral

// Bottom-sheet content for creating or editing a script group.
internal class ScriptsScreenGroupFormSheetContent(
    private val group: ScriptGroup?,
    private val saving: Boolean,
    private val onSave: (id: String, name: String, color: String) -> Unit,
    private val color: String,
    private val onDelete: ((String) -> Unit)?,
    private val name: MutableState<String>,
    private val nameError: MutableState<Boolean>,
    private val confirmDelete: MutableState<Boolean>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = Dimens.lg).padding(bottom = Dimens.xl),
            verticalArrangement = Arrangement.spacedBy(Dimens.sm),
        ) {
            // group == null marks create mode; it chooses the title and leads to the empty id
            // passed to onSave.
            Text(
                text = if (group == null) "Нова група" else "Редагувати групу",
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleLarge,
            )

            OutlinedTextField(
                value = name.value,
                onValueChange = { name.value = it; nameError.value = false },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                isError = nameError.value,
                label = { Text("Назва групи") },
            )
            // The hint stays visible until the next edit clears nameError.
            if (nameError.value) {
                Text("Вкажіть назву", color = EllavelCoral, style = MaterialTheme.typography.labelSmall)
            }

            // A blank or whitespace-only name sets nameError and skips onSave. For example, "  "
            // is rejected, while " Sales " is saved as "Sales". The button is disabled while
            // saving is true, so taps cannot call onSave again until the caller clears saving.
            EllavelButton(
                onClick = {
                    if (name.value.isBlank()) { nameError.value = true; return@EllavelButton }
                    onSave(group?.id ?: "", name.value.trim(), color)
                },
                modifier = Modifier.fillMaxWidth().padding(top = Dimens.sm),
                enabled = !saving,
            ) { Text(if (saving) "Збереження…" else "Зберегти") }

            // The delete button appears only when the caller supplies onDelete, and onDelete
            // itself is never called from this class.
            if (onDelete != null) {
                TextButton(onClick = { confirmDelete.value = true }, modifier = Modifier.fillMaxWidth()) {
                    Text("Видалити групу", color = EllavelCoral, style = MaterialTheme.typography.labelLarge)
                }
            }
        }
    }
}
