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
internal class ClientFormSheetSourceDropdown(private val source: MutableState<String>, private val srcExpanded: MutableState<Boolean>, private val sourceOptions: List<Pair<String, String>>) : @Composable (ExposedDropdownMenuBoxScope) -> Unit {
  /**
   * The class implements a function type that takes ExposedDropdownMenuBoxScope as a parameter.
   * Kotlin treats that type and ExposedDropdownMenuBoxScope.() -> Unit as interchangeable, so an
   * instance can be passed as the content of an exposed dropdown box. All state belongs to the
   * caller.
   */
  @Composable
  override fun invoke(scope: ExposedDropdownMenuBoxScope) {
    // menuAnchor and ExposedDropdownMenu are members of ExposedDropdownMenuBoxScope, so they only
    // resolve inside this receiver.
    with(scope) {
      // The field is read-only, so it anchors the menu as PrimaryNotEditable; the trailing icon
      // reads the same expanded state, so it always matches the menu.
      OutlinedTextField(value = crmSourceLabel(source.value), onValueChange = { }, modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable).fillMaxWidth(), readOnly = true, label = { Text("Джерело") }, trailingIcon = clientFormSheetSourceArrow(srcExpanded))
      // Dismissing only closes the menu and keeps the source unchanged; the content gets both
      // states so it can set the source and close the menu.
      ExposedDropdownMenu(expanded = srcExpanded.value, onDismissRequest = { srcExpanded.value = false }, content = clientFormSheetSourceMenuItems(sourceOptions, source, srcExpanded))
    }
  }
}
