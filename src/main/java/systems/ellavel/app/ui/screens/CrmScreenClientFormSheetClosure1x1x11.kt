package systems.ellavel.app.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

// Source dropdown. The field is read-only, anchors the menu and shows the
// label of the selected source; the menu lists sourceOptions. onValueChange
// is a no-op because the field is never edited directly.
@OptIn(ExperimentalMaterial3Api::class)
internal class CrmScreenClientFormSheetClosure1x1x11(private val sourceDelegate: MutableState<String>, private val srcExpandedDelegate: MutableState<Boolean>, private val sourceOptions: List<Pair<String, String>>) : @Composable (ExposedDropdownMenuBoxScope) -> Unit {
  @Composable
  override fun invoke(scope: ExposedDropdownMenuBoxScope) {
    // menuAnchor and ExposedDropdownMenu are members of ExposedDropdownMenuBoxScope, so they only
    // resolve inside this receiver.
    with(scope) {
      // The field is read-only, so it anchors the menu as PrimaryNotEditable; the trailing icon
      // reads the same expanded state, so it always matches the menu.
      OutlinedTextField(value = crmSourceLabel(sourceDelegate.value), onValueChange = { }, modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable).fillMaxWidth(), readOnly = true, label = { Text("Джерело") }, trailingIcon = CrmScreenClientFormSheetClosure1x1x11x2(srcExpandedDelegate))
      // Dismissing only closes the menu and keeps the source unchanged; the content gets both
      // states so it can set the source and close the menu.
      ExposedDropdownMenu(expanded = srcExpandedDelegate.value, onDismissRequest = { srcExpandedDelegate.value = false }, content = CrmScreenClientFormSheetClosure1x1x11x4(sourceOptions, sourceDelegate, srcExpandedDelegate))
    }
  }
}
