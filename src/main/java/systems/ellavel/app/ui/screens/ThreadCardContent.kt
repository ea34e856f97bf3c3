package systems.ellavel.app.ui.screens

import androidx.compose.runtime.Composable

import systems.ellavel.app.data.ViberThread

internal class ThreadCardContent(
    private val t: ViberThread,
    private val selectedPhone: String?,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val thread = t
        // Highlights the card only when its phone equals selectedPhone; a null selection
        // highlights none.
        ViberThreadCard(thread, thread.phone == selectedPhone)
    }
}
