package systems.ellavel.app.ui.screens

import androidx.compose.runtime.MutableState
import systems.ellavel.app.data.PartyRow

/** A party row's tap: its id becomes the open card. */
internal class PartiesScreenOpenCard(
    private val row: PartyRow,
    private val cardIdState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Only the id is stored; the screen finds the row again by id when it draws the card.
        cardIdState.value = row.id
    }
}
