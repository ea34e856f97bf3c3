/*
 * A composable content lambda that draws ViberThreadCard for one captured thread.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.runtime.Composable

import systems.ellavel.app.data.ViberThread

internal class ThreadCardContent(
    private val thread: ViberThread,
    private val selectedPhone: String?,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The flag is true only when the phones match, so a null selectedPhone gives false.
        ViberThreadCard(thread, thread.phone == selectedPhone)
    }
}
