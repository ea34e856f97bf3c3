package systems.ellavel.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import systems.ellavel.app.data.FinanceSaveRequest
import systems.ellavel.app.ui.UserSession
import systems.ellavel.app.ui.components.EllavelButton
import systems.ellavel.app.ui.components.EllavelChip
import systems.ellavel.app.ui.theme.Dimens
import systems.ellavel.app.ui.theme.EllavelCoral

/**
 * Content of the new-entry form sheet; all field values live in the caller's MutableState objects,
 * so they survive recomposition and remain readable by the caller after this lambda returns.
 */
internal class FinanceScreenFormContent(
    private val saving: Boolean,
    private val onSave: (FinanceSaveRequest) -> Unit,
    private val typeState: MutableState<String>,
    private val amountState: MutableState<String>,
    private val amountErrorState: MutableState<Boolean>,
    private val catExpandedState: MutableState<Boolean>,
    private val categoryState: MutableState<String>,
    private val catList: List<String>,
    private val showAddCatState: MutableState<Boolean>,
    private val showRenameCatState: MutableState<Boolean>,
    private val showDelCatState: MutableState<Boolean>,
    private val descriptionState: MutableState<String>
) : @Composable (ColumnScope) -> Unit {
  /**
   * ExposedDropdownMenuBox is still an experimental Material3 API, hence the opt-in.
   */
  @OptIn(ExperimentalMaterial3Api::class)
  @Composable
  override fun invoke(columnScope: ColumnScope) {
    // Dimens.sm spacing goes between every child that is shown, so the amount hint and the admin
    // checkbox row add a gap only when they are present.
    Column(modifier=Modifier.fillMaxWidth().padding(horizontal=Dimens.lg).padding(bottom=Dimens.xl), verticalArrangement=Arrangement.spacedBy(Dimens.sm)) {
      Text("Новий запис", style=MaterialTheme.typography.titleLarge, color=MaterialTheme.colorScheme.onSurface)
      Row(verticalAlignment=Alignment.Top, horizontalArrangement=Arrangement.spacedBy(Dimens.sm)) {
        // The three chips share typeState, so exactly one type value is selected at a time; the
        // value set here is the string later sent in the save request.
        EllavelChip(selected=typeState.value == "income", onClick={
          typeState.value = "income"
          }, label=financeIncomeLabel)
        EllavelChip(selected=typeState.value == "expense", onClick={
          typeState.value = "expense"
          }, label=financeExpenseLabel)
        EllavelChip(selected=typeState.value == "investment", onClick={
          typeState.value = "investment"
          }, label=financeInvestmentLabel)
        }
      // Typing clears the amount error at once, so the warning stays visible only until the next
      // edit after a failed save.
      OutlinedTextField(value=amountState.value, onValueChange={
        amountState.value = it
        amountErrorState.value = false
        }, label=financeAmountLabel, isError=amountErrorState.value, keyboardOptions=KeyboardOptions(keyboardType=KeyboardType.Number), singleLine=true, modifier=Modifier.fillMaxWidth())
      // The hint appears under the field only while the flag is set. The save click sets it, and
      // any keystroke in the field clears it.
      if (amountErrorState.value) Text("Вкажіть суму > 0", style=MaterialTheme.typography.labelSmall, color=EllavelCoral)
      // The box and the menu content share catExpandedState and categoryState, so opening, closing
      // and the chosen value all stay in the caller's state.
      ExposedDropdownMenuBox(expanded=catExpandedState.value, onExpandedChange={
        catExpandedState.value = it
        }, content=FinanceScreenCategoryMenu(categoryState, catExpandedState, catList))
      Row(verticalAlignment=Alignment.CenterVertically, horizontalArrangement=Arrangement.spacedBy(Dimens.sm), modifier=Modifier) {
        // Adding a category is offered even when none is chosen. Like rename and delete, it only
        // raises a flag, and the caller acts on that flag.
        TextButton(onClick={
          showAddCatState.value = true
          }, content=financeAddCategoryLabel)
        // Rename and delete only apply to a chosen category
        if (categoryState.value.isNotBlank()) {
          TextButton(onClick={
            showRenameCatState.value = true
            }, content=financeRenameCategoryLabel)
          TextButton(onClick={
            showDelCatState.value = true
            }, content=financeDeleteCategoryLabel)
          }
        }
      // Description is trimmed only when saved, so the field keeps the user's spacing while
      // editing.
      OutlinedTextField(value=descriptionState.value, onValueChange={
        descriptionState.value = it
        }, label=financeDescriptionLabel, modifier=Modifier.fillMaxWidth())
      // The sharing flag is remembered inside this composable, not passed in, so it resets to true
      // whenever this content leaves composition; non-admins never see the checkbox and always
      // save true.
      val sharedWithManagers = remember { mutableStateOf(true) }
      // Role is read from the global session on each recomposition.
      if (UserSession.role == "admin") {
        // The row is built only for the admin role. A value an admin changed keeps it while
        // hidden, until this content leaves composition.
        Row(modifier=Modifier.fillMaxWidth(), verticalAlignment=Alignment.CenterVertically, horizontalArrangement=Arrangement.Start) {
          // Toggling only changes the local flag, which is sent as the last FinanceSaveRequest
          // argument on the next save.
          Checkbox(checked=sharedWithManagers.value, onCheckedChange={
            sharedWithManagers.value = it
            })
          Text("Видно менеджерам", style=MaterialTheme.typography.bodySmall, color=MaterialTheme.colorScheme.onSurface)
          }
        }
      // Validation runs only on save: a value that fails to parse becomes 0.0 and is rejected with
      // the same flag as zero or a negative amount, e.g. "12,5" or "abc" both show the error.
      EllavelButton(onClick={
        val amountValue = amountState.value.toDoubleOrNull() ?: 0.0
        if (amountValue<=0.0) {
          // Setting the flag both colours the amount field and shows the hint under it. For
          // example, an empty field parses to 0.0 and ends up here.
          amountErrorState.value = true
          // Leaves the click handler without calling onSave, so nothing is sent while the amount
          // is invalid.
          return@EllavelButton
        }
        val type = typeState.value
        // A blank category falls back to a default that depends on the entry type
        val fallback = if (type == "investment") "Інвестиції" else "Інше"
        val catRaw = categoryState.value.ifBlank { fallback }
        val descRaw = descriptionState.value
        onSave(FinanceSaveRequest(type, amountValue, catRaw, descRaw.trim(), sharedWithManagers.value))
        }, modifier=Modifier.fillMaxWidth().padding(top=Dimens.sm), enabled=!saving, content=FinanceScreenSaveButtonContent(saving))
    }
  }
}
