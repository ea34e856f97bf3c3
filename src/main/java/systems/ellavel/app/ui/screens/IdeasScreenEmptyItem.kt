package systems.ellavel.app.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import systems.ellavel.app.ui.theme.Dimens

/** The one row of an empty board: no ideas at all, or none that the filters let through. */
internal class IdeasScreenEmptyItem(private val text: String) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Full width with centred text keeps the message in the middle of the row. The caller
        // decides which of the two empty wordings to pass.
        Text(text, Modifier.fillMaxWidth().padding(Dimens.xl), color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
    }
}
