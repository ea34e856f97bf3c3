package systems.ellavel.app.ui.screens

import androidx.compose.runtime.MutableState
import systems.ellavel.app.data.PartyRow

/** A party row's tap: its id becomes the open card. */
internal class PartiesScreenPartiesScreenClosure4x1x7x1x2x1x1(
    private val row: PartyRow,
    private val cardIdState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        cardIdState.value = row.id
    }
}
