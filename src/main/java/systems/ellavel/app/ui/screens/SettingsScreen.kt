/*
 * Draws the settings page as one column bound to a SettingsViewModel, with chips for the theme and
 * the navigation placement and a switch for notifications. Every control reads its current
 * selection from the view model and reports taps back through a choose or toggle method. The
 * screen therefore holds no state of its own, and what it shows follows the view model's fields.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import systems.ellavel.app.ui.SettingsViewModel
import systems.ellavel.app.ui.components.EllavelChip
import systems.ellavel.app.ui.theme.Dimens

/** Theme, where the navigation sits, and whether pushes come to this device. */
@Composable
fun SettingsScreen(vm: SettingsViewModel = viewModel()) {
    Column(Modifier.fillMaxSize().padding(Dimens.lg), verticalArrangement = Arrangement.spacedBy(Dimens.md)) {
        Text("Налаштування", color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.headlineSmall)

        Text("Тема", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.sm)) {
            // The theme is a string, and only "dark" or "light" selects a chip; any other
            // themeMode leaves both chips unselected.
            EllavelChip(selected = vm.themeMode == "dark", onClick = { vm.chooseTheme("dark") }, label = { Text("Темна") })
            EllavelChip(selected = vm.themeMode == "light", onClick = { vm.chooseTheme("light") }, label = { Text("Світла") })
        }

        Text("Навігація", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.sm)) {
            // navSide true means the side panel and false the bottom bar, so exactly one of these
            // two chips is selected at any time.
            EllavelChip(selected = vm.navSide, onClick = { vm.chooseNavSide(true) }, label = { Text("Бічна панель") })
            EllavelChip(selected = !vm.navSide, onClick = { vm.chooseNavSide(false) }, label = { Text("Нижня панель") })
        }

        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text("Сповіщення", color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyLarge)
            Spacer(Modifier.weight(1f))
            // The switch passes its new checked value straight to toggleNotif and only changes
            // position once notifEnabled changes in the view model.
            Switch(checked = vm.notifEnabled, onCheckedChange = vm::toggleNotif)
        }
    }
}
