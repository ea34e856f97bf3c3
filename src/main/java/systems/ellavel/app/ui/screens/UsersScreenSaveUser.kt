/*
 * Saves the edit/create form. With a target, it updates that user and optionally sets a manual
 * password; without one, it creates a user and shows the invite data. Both paths end by clearing
 * their own dialog state and calling vm.load(). Any repository failure is reported with
 * usersScreenFail and returns with the form still open.
 */
package systems.ellavel.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.AdminUser
import systems.ellavel.app.data.ServiceLocator
import systems.ellavel.app.data.UsersAdminRepository

// Updates an existing user (optionally setting a manual password) or creates a new one.
internal class UsersScreenSaveUser(
    private val target: AdminUser?,
    private val name: String,
    private val login: String,
    private val role: String,
    private val phone: String,
    private val commissionPct: Double,
    private val subFirstOwn: Boolean,
    private val manualPwd: String,
    private val context: Context,
    private val vm: UsersAdminViewModel,
    private val showCreate: MutableState<Boolean>,
    private val newPwd: MutableState<PwdInfo?>,
    private val editUser: MutableState<AdminUser?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val repo: UsersAdminRepository = ServiceLocator.usersAdminRepository
        if (target != null) {
            // Protected users keep their login and role
            val r = repo.update(
                target.id, name, if (target.protected) null else login,
                if (target.protected) null else role,
                phone, commissionPct = commissionPct, subFirstOwn = subFirstOwn,
            )
            if (!r.ok) { usersScreenFail(context, r); return }
            // Only a non-blank manual password triggers setPassword, and only after the profile
            // update succeeded; an empty or whitespace-only field leaves the password unchanged.
            if (manualPwd.isNotBlank()) {
                val pr = repo.setPassword(target.id, manualPwd)
                // If this fails, the profile update is already saved but the edit dialog stays
                // open.
                if (!pr.ok) { usersScreenFail(context, pr); return }
                // pr.sms is compared to true, so a null value shows the message without the SMS
                // note.
                Toast.makeText(
                    context,
                    if (pr.sms == true) "Пароль змінено, SMS надіслано" else "Пароль змінено",
                    Toast.LENGTH_SHORT
                ).show()
                editUser.value = null
                vm.load()
                return
            }
            editUser.value = null; vm.load(); return
        }

        // Creation passes login and role as given, because the protected check applies only to
        // existing users.
        val r = repo.create(name, login, role, phone, commissionPct = commissionPct, subFirstOwn = subFirstOwn)
        if (!r.ok) { usersScreenFail(context, r); return }
        // The create dialog closes only after a successful create, and the new id goes into
        // PwdInfo so the invite senders can use it.
        showCreate.value = false
        newPwd.value = PwdInfo(
            title = "Запрошення для «$name»",
            password = r.password ?: "",
            link = r.link,
            userId = r.id,
            phone = r.phone ?: "",
        )
        vm.load()
    }
}
