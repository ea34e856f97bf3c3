/*
 * Asks the repository for a freshly generated password for one user, writes it into the shared
 * PwdInfo state, then refreshes the list.
 */
package systems.ellavel.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.AdminUser
import systems.ellavel.app.data.ServiceLocator

// Generates a new password for the user and shows it in the password dialog.
internal class UsersScreenGenPassword(
    private val user: AdminUser,
    private val vm: UsersAdminViewModel,
    private val context: Context,
    private val newPwd: MutableState<PwdInfo?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val r = ServiceLocator.usersAdminRepository.genPassword(user.id)
        // A failure returns early, so the dialog state is not set and no reload happens.
        if (!r.ok) { usersScreenFail(context, r); return }
        // Link and userId stay null here, unlike the invite flow, and a missing password becomes
        // an empty string.
        newPwd.value = PwdInfo(
            title = "Новий пароль для «${user.name}»",
            password = r.password ?: "",
            link = null,
            userId = null,
            phone = "",
            sms = r.sms,
        )
        vm.load()
    }
}
