/*
 * Body of the duplicate-phone dialog: the formatted number and the existing client's name ("Без
 * імені" if blank), then a closing sentence chosen by info.allowForce. That same flag decides
 * whether CrmScreen offers saving anyway.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Зміст alert-вікна про клієнта з таким самим номером. */
internal class CrmScreenDupAlertText(
    private val info: DupAlertInfo,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        val num = uiPhone(info.phone)
        val who = info.existingName.ifBlank { "Без імені" }
        Text(
            if (info.allowForce)
                "З номером $num вже є клієнт «$who». Цей номер зайнятий іншим записом."
            else
                "З номером $num вже є клієнт «$who». Створення дубля заблоковано."
        )
    }
}
