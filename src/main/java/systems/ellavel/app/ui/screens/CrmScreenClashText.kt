/*
 * Body text of the phone-clash dialog, built as a composable function object; it names the card
 * that already has the number, or "Без імені" for a blank name.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Пояснення, на якій картці вже є цей номер. */
internal class CrmScreenClashText(
    private val otherName: String,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Text(
            "Цей номер уже на картці «${otherName.ifBlank { "Без імені" }}». " +
                "Щоб мати обидва номери на одній картці — об\u02BCєднайте картки."
        )
    }
}
