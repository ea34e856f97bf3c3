/*
 * Composable content showing the calls screen, whose CRM action opens the crm section through the
 * supplied navTo.
 */
package systems.ellavel.app.ui

import androidx.compose.runtime.Composable

import systems.ellavel.app.ui.screens.CallsScreen

internal class MericAppCallsContent(
    private val navTo: (String) -> Unit,
)
 : @Composable () -> Unit {
  @Composable
  public override fun invoke() {
    CallsScreen(onOpenCrm = { navTo("crm") })
  }
}
