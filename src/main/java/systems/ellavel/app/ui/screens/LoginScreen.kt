/*
 * Draws the operator sign-in form, binding its two text fields straight to properties of
 * LoginViewModel and reading that model's loading and error state on each recomposition. The
 * button hands onLoggedIn to model.login. While the model reports loading, the fields and button
 * are disabled and the button shows a spinner. When model.error is set, its message appears under
 * the password field, which is also marked as an error.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import systems.ellavel.app.ui.LoginViewModel
import systems.ellavel.app.ui.components.EllavelButton
import systems.ellavel.app.ui.theme.Dimens

/** Operator sign-in: name + password. An error from [model] is shown inline
 *  under the fields. [onLoggedIn] is handed to [LoginViewModel.login]. */
@Composable
fun LoginScreen(onLoggedIn: () -> Unit, model: LoginViewModel = viewModel()) {
    Column(
        Modifier.fillMaxSize().padding(Dimens.xxl),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Ellavel.Systems", color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.headlineMedium)
        Text(
            "Панель керування",
            color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.padding(top = Dimens.xs, bottom = Dimens.xxl), textAlign = TextAlign.Center
        )

        // Each keystroke writes into the model, so the model holds the only copy of the input.
        OutlinedTextField(
            value = model.loginName, onValueChange = { model.loginName = it },
            label = { Text("Акаунт") }, singleLine = true, enabled = !model.loading,
            modifier = Modifier.fillMaxWidth()
        )
        // Password masking changes only what is drawn; model.password still holds the plain text.
        OutlinedTextField(
            value = model.password, onValueChange = { model.password = it },
            label = { Text("Пароль") }, singleLine = true, enabled = !model.loading,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            isError = model.error != null,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = Dimens.sm)
        )
        model.error?.let { message ->
            Text(
                message, color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall, modifier = Modifier.fillMaxWidth().padding(top = Dimens.sm)
            )
        }

        // Only the password must be non-blank, so an empty account name can still be submitted.
        // Being disabled while loading keeps repeated taps from starting a second login.
        EllavelButton(
            onClick = { model.login(onLoggedIn) },
            enabled = !model.loading && model.password.isNotBlank(),
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp)
                .padding(top = 20.dp)
        ) {
            // Height 50.dp minus 20.dp of top padding leaves 30.dp for content, so the 20.dp
            // spinner fits where the label was.
            if (model.loading) CircularProgressIndicator(
                modifier = Modifier.height(20.dp), strokeWidth = 2.dp,
                color = MaterialTheme.colorScheme.onPrimary
            )
            else Text("Увійти")
        }
    }
}
