package systems.ellavel.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.AdminUser

/**
 * Binds one user to the action handler so each row's callbacks act on that user only.
 */
internal class UsersScreenLambda16(
    private val scope: CoroutineScope,
    private val user: AdminUser,
    private val context: Context,
    private val model: UsersAdminViewModel,
    private val confirmState: MutableState<AdminUser?>,
    private val editState: MutableState<AdminUser?>,
    private val deleteState: MutableState<AdminUser?>,
) : Function7<String?, String?, String?, String?, String?, Double?, Boolean?, Unit> {
  /**
   * All seven arguments are nullable and passed through as received.
   */
  override fun invoke(
    p1: String?,
    p2: String?,
    p3: String?,
    p4: String?,
    p5: String?,
    p6: Double?,
    p7: Boolean?,
  ) = userActionLambda(scope, user, context, model, confirmState, editState, deleteState, p1, p2, p3, p4, p5, p6, p7)
}
