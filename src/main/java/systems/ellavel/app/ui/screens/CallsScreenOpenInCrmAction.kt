/*
 * Suspend action that finds or creates a CRM client from one call's phone and client name, passing
 * "call". It always clears crmBusy, then reports the outcome by toast. On success it stores the
 * returned id in CrmDraft.openId before calling onOpenCrm.
 */
package systems.ellavel.app.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import systems.ellavel.app.data.CallRecord
import systems.ellavel.app.data.CrmDraft
import systems.ellavel.app.data.ServiceLocator

/** CRM-розгляд одного дзвінка: findOrCreate → відкрити клієнта в CRM. */
internal class CallsScreenOpenInCrmAction(
    private val call: CallRecord,
    private val crmBusy: MutableState<Boolean>,
    private val ctx: Context,
    private val onOpenCrm: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val r = ServiceLocator.crmRepository.findOrCreate(call.phone, call.client_name, "call")
        // crmBusy is cleared before the result is checked, so the busy state ends on success and
        // on failure alike.
        crmBusy.value = false
        if (r.ok) {
            CrmDraft.openId = r.id
            Toast.makeText(
                ctx,
                if (r.created) "Створено в CRM" else "Відкриваю клієнта",
                Toast.LENGTH_SHORT
            ).show()
            onOpenCrm()
        } else {
            Toast.makeText(ctx, "Не вдалося — спробуйте ще раз", Toast.LENGTH_SHORT).show()
        }
    }
}
