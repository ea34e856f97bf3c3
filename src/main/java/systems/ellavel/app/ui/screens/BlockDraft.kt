package systems.ellavel.app.ui.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** One block of the script form while it is edited; [id] is blank for a new block. */
class BlockDraft(val id: String, title: String, text: String) {
    var title by mutableStateOf(title)
    var text by mutableStateOf(text)
}
