/*
 * Shows a party record's phone, formatted by uiPhone, after a phone emoji.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import systems.ellavel.app.data.PartyRecord

@Composable
fun RowScope.PartyPhoneLine(partyRecord: PartyRecord) {
    Text(
        "📞 ${uiPhone(partyRecord.phone)}",
    )
}
