package systems.ellavel.app.ui.screens

import android.content.Context
import systems.ellavel.app.data.ViberThread
import systems.ellavel.app.ui.ViberListViewModel

internal class ArchiveToggleAction(
    private val vm: ViberListViewModel,
    private val t: ViberThread,
    private val ctx: Context,
) : () -> Unit {
    override fun invoke() {
        // Flips the archived flag from this thread's current value; the thread is looked up by its
        // phone.
        vm.setArchived(t.phone, !t.archived, ViberScreensViberScreenClosure3x1x4x1x2x1x1x1(ctx, t))
    }
}
