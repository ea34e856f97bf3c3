/*
 * A no-argument callback that flips one thread's archived flag through the view model.
 */
package systems.ellavel.app.ui.screens

import android.content.Context
import systems.ellavel.app.data.ViberThread
import systems.ellavel.app.ui.ViberListViewModel

internal class ArchiveToggleAction(
    private val vm: ViberListViewModel,
    private val thread: ViberThread,
    private val ctx: Context,
) : () -> Unit {
    override fun invoke() {
        // Sends the negation of the flag as captured in thread.
        vm.setArchived(thread.phone, !thread.archived, ViberScreenArchiveResultToast(ctx, thread))
    }
}
