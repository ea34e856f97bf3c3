/*
 * Renders one row of a lazy list of admin users. The class itself is the item-content lambda:
 * given the item scope and an index, it looks up the user at that index and passes it, with fields
 * from the shared response, to UserCard. It also passes six per-row action objects, each built
 * around that user and, for most of them, one of the shared MutableState holders. The list and
 * response are fixed at construction, so a new list needs a new instance.
 */
package systems.ellavel.app.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.AdminUser
import systems.ellavel.app.data.UsersAdminResponse

internal class UsersScreenItemContent(
    private val items: List<AdminUser>,
    private val data: UsersAdminResponse,
    private val scope: CoroutineScope,
    private val context: Context,
    private val vm: UsersAdminViewModel,
    private val permsUser: MutableState<AdminUser?>,
    private val inviteConfirm: MutableState<AdminUser?>,
    private val genConfirm: MutableState<AdminUser?>,
    private val editUser: MutableState<AdminUser?>,
    private val deleteConfirm: MutableState<AdminUser?>,
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws; the lazy list supplies indices
        // from the same list.
        val user = items[index]
        val me = data.me
        val tabCount = data.tabs_all.size
        // Each action is remembered with the user as its key, so recomposing the same row reuses
        // it, while a different user at this index builds a fresh one.
        val onPerms = remember(user) { UsersScreenOpenPermsAction(user, permsUser) }
        val onInvite = remember(user) { UsersScreenOpenInviteAction(user, inviteConfirm) }
        val onResetPw = remember(user) { UsersScreenOpenGenPasswordAction(user, genConfirm) }
        val onEdit = remember(user) { UsersScreenOpenEditAction(user, editUser) }
        // This action also captures scope, context and vm, so all four are keys; a change to any
        // of them rebuilds it.
        val onScope = remember(scope, user, context, vm) {
            UsersScreenToggleActiveAction(scope, user, vm, context)
        }
        val onDelete = remember(user) { UsersScreenOpenDeleteAction(user, deleteConfirm) }
        UserCard(user, me, tabCount, onPerms, onInvite, onResetPw, onEdit, onScope, onDelete)
    }
}
