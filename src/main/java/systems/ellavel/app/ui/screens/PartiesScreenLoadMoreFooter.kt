/*
 * Draws the footer at the end of the parties list as a centred, full-width box. While the view
 * model's loadingMore is true, the box shows a small spinner. Otherwise it shows a button whose
 * click calls the view model's loadMore.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import systems.ellavel.app.ui.PartiesViewModel
import systems.ellavel.app.ui.components.EllavelOutlinedButton
import systems.ellavel.app.ui.theme.Dimens

internal class PartiesScreenLoadMoreFooter(
    private val vm: PartiesViewModel,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Box(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = Dimens.md),
            contentAlignment = Alignment.Center,
        ) {
            // The choice is read from vm.loadingMore on each composition. While it is true no
            // button exists, so loadMore cannot be tapped again from here.
            if (vm.loadingMore) {
                CircularProgressIndicator(
                    strokeWidth = 2.dp,
                )
            } else {
                EllavelOutlinedButton(onClick = { vm.loadMore() }) { Text("Show more") }
            }
        }
    }
}
