package systems.ellavel.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Content of the payment sheet's submit button; shows a spinner while saving.
internal class DealsScreenPaymentButtonContent(val saving: Boolean) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // When saving, the spinner is emitted before the label in the same row, so both appear
        // side by side.
        val text = if (saving) {
            CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
            "  Збереження…"
        } else {
            "Додати оплату"
        }
        Text(text)
    }
}
