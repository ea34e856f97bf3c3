/*
 * A no-argument callback that passes the captured thread's phone to the onOpen function.
 */
package systems.ellavel.app.ui.screens

import systems.ellavel.app.data.ViberThread

internal class OpenThreadAction(
    private val onOpen: (String) -> Unit,
    private val thread: ViberThread,
) : () -> Unit {
    override fun invoke() {
        onOpen(thread.phone)
    }
}
