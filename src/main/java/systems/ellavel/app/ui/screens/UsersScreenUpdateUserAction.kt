/*
 * Adapts a seven-argument, all-nullable form callback (name, login, role, phone, password,
 * commission percent, sub-first flag) into a call to usersScreenUpdateUser. It supplies the
 * captured scope, user, context, view model and three state holders.
 */
package systems.ellavel.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.AdminUser

internal class UsersScreenUpdateUserAction(
    private val scope: CoroutineScope,
    private val user: AdminUser,
    private val context: Context,
    private val model: UsersAdminViewModel,
    private val confirmState: MutableState<AdminUser?>,
    private val editState: MutableState<AdminUser?>,
    private val deleteState: MutableState<AdminUser?>,
) : Function7<String?, String?, String?, String?, String?, Double?, Boolean?, Unit> {
  /**
   * The arguments pass through unchanged, in the same order, after the captured values.
   */
  override fun invoke(
    name: String?,
    login: String?,
    role: String?,
    phone: String?,
    password: String?,
    commissionPct: Double?,
    subFirstOwn: Boolean?,
  ) = usersScreenUpdateUser(scope, user, context, model, confirmState, editState, deleteState, name, login, role, phone, password, commissionPct, subFirstOwn)
}
