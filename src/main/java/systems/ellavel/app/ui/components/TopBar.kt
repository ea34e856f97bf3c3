package systems.ellavel.app.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlinx.coroutines.launch
import systems.ellavel.app.data.ServiceLocator
import systems.ellavel.app.ui.theme.Dimens

/** The app's title row; its theme button picks dark or light and stores the choice. */
@Composable
fun EllavelTopBar(title: String) {
    val scope = rememberCoroutineScope()
    val stored by ServiceLocator.sessionStore.themeModeFlow.collectAsState(initial = "dark")
    var picking by remember { mutableStateOf<String?>(null) }
    Row(Modifier.fillMaxWidth().padding(horizontal = Dimens.lg, vertical = Dimens.xs), verticalAlignment = Alignment.CenterVertically) {
        Text(title, color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.titleLarge)
        Spacer(Modifier.weight(1f))
        IconButton(onClick = { picking = if (stored == "light") "light" else "dark" }, content = TopBarContent.themeIcon)
    }
    picking?.let { mode ->
        AlertDialog(
            onDismissRequest = { picking = null },
            title = { Text("Тема") },
            text = {
                Column {
                    listOf("dark" to "Темна", "light" to "Світла").forEach { (key, label) ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            RadioButton(selected = mode == key, onClick = { picking = key })
                            Text(label)
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = { scope.launch { ServiceLocator.sessionStore.setThemeMode(mode) }; picking = null },
                    content = TopBarContent.applyLabel)
            },
            dismissButton = { TextButton(onClick = { picking = null }, content = TopBarContent.cancelLabel) },
        )
    }
}
