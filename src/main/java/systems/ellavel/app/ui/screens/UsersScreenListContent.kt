/*
 * Wraps the users list builder as a plain LazyListScope lambda. It captures the server response,
 * coroutine scope, context, view model and five per-user MutableState holders.
 */
package systems.ellavel.app.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.AdminUser
import systems.ellavel.app.data.UsersAdminResponse

internal class UsersScreenListContent(
    private val response: UsersAdminResponse,
    private val scope: CoroutineScope,
    private val context: Context,
    private val model: UsersAdminViewModel,
    private val editUser: MutableState<AdminUser?>,
    private val permsUser: MutableState<AdminUser?>,
    private val genConfirm: MutableState<AdminUser?>,
    private val inviteConfirm: MutableState<AdminUser?>,
    private val deleteConfirm: MutableState<AdminUser?>,
) : Function1<LazyListScope, Unit> {
  /**
   * Each invocation forwards all captured values to usersScreenListItems, with the list scope as
   * the last argument.
   */
  override fun invoke(list: LazyListScope) = usersScreenListItems(response, scope, context, model, editUser, permsUser, genConfirm, inviteConfirm, deleteConfirm, list)
}
