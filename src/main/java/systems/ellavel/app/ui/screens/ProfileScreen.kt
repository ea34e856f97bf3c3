/*
 * Shows the signed-in user's name, role and commission from UserSession, a form that changes their
 * own password through the auth repository, and buttons for settings, users and logout. The form
 * keeps its two fields, a busy flag and the last result in remembered state. The submit button
 * launches the request on this composable's coroutine scope and writes the outcome back into that
 * state. The users button appears only when UserSession allows the users route.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import kotlinx.coroutines.launch
import systems.ellavel.app.data.ServiceLocator
import systems.ellavel.app.ui.UserSession
import systems.ellavel.app.ui.components.EllavelButton
import systems.ellavel.app.ui.components.EllavelCard
import systems.ellavel.app.ui.components.EllavelOutlinedButton
import systems.ellavel.app.ui.theme.Dimens
import systems.ellavel.app.ui.theme.EllavelGreen

/** The signed-in user: who they are, a change of their own password, and the way to settings, users and logout. */
@Composable
fun ProfileScreen(onSettings: () -> Unit, onLogout: () -> Unit, onUsers: () -> Unit) {
    // This scope is tied to the composable, so a pending password change is cancelled if the
    // screen leaves composition.
    val scope = rememberCoroutineScope()
    var old by remember { mutableStateOf("") }
    var new by remember { mutableStateOf("") }
    // The flag is true from the tap until the request returns. It disables the button, so a second
    // request cannot start meanwhile.
    var busy by remember { mutableStateOf(false) }
    // The server's answer: true with a note on success, false with its error.
    var result by remember { mutableStateOf<Pair<Boolean, String>?>(null) }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(Dimens.lg),
        verticalArrangement = Arrangement.spacedBy(Dimens.md),
    ) {
        Text("Профіль", color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.headlineSmall)
        EllavelCard(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(Dimens.lg)) {
                Text(UserSession.name, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.titleMedium)
                Text("Роль: ${UserSession.role}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                Text("Комісія: ${UserSession.commissionPct}%", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
            }
        }

        Text("Зміна пароля", color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.titleMedium)
        OutlinedTextField(
            value = old, onValueChange = { old = it }, label = { Text("Поточний пароль") }, singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password), modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = new, onValueChange = { new = it }, label = { Text("Новий пароль") }, singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password), modifier = Modifier.fillMaxWidth(),
        )
        // The message stays until the next attempt replaces it; green marks success and the
        // theme's error colour marks failure.
        result?.let { (ok, message) ->
            Text(message, color = if (ok) EllavelGreen else MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }
        // The button is enabled only when idle, the current password is non-empty and the new one
        // has a non-whitespace character. For example, a new password of three spaces keeps it
        // disabled.
        EllavelButton(
            onClick = {
                busy = true
                scope.launch {
                    val r = ServiceLocator.authRepository.changePassword(old, new)
                    // A missing server error falls back to a generic message.
                    result = if (r.ok) true to "Пароль змінено" else false to (r.error ?: "Помилка")
                    // The fields are cleared only on success, so a failed attempt can be retried
                    // without retyping.
                    if (r.ok) { old = ""; new = "" }
                    // The flag is reset on both outcomes, so the button becomes usable again.
                    busy = false
                }
            },
            enabled = !busy && old.isNotEmpty() && new.isNotBlank(),
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Змінити пароль") }

        EllavelOutlinedButton(onClick = onSettings, modifier = Modifier.fillMaxWidth()) { Text("Налаштування") }
        // The users button exists only for users whose session allows that route.
        if (UserSession.canRoute("users")) {
            EllavelOutlinedButton(onClick = onUsers, modifier = Modifier.fillMaxWidth()) { Text("Користувачі") }
        }
        EllavelOutlinedButton(onClick = onLogout, modifier = Modifier.fillMaxWidth()) { Text("Вийти") }
    }
}
