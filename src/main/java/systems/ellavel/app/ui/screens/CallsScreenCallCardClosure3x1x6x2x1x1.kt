package systems.ellavel.app.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import systems.ellavel.app.data.CallRecord
import systems.ellavel.app.data.CrmDraft
import systems.ellavel.app.data.ServiceLocator

/** CRM-розгляд одного дзвінка: findOrCreate → відкрити клієнта в CRM. */
internal class CallsScreenCallCardClosure3x1x6x2x1x1(
    private val c: CallRecord,
    private val crmBusy: MutableState<Boolean>,
    private val crmCtx: Context,
    private val onOpenCrm: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // crmBusy is cleared right after the lookup, before the result is checked, so the busy
        // flag is released on both success and failure.
        val r = ServiceLocator.crmRepository.findOrCreate(c.phone, c.client_name, "call")
        crmBusy.value = false
        if (r.ok) {
            // The id must be stored in CrmDraft before onOpenCrm runs, so the CRM screen finds
            // which client to open.
            CrmDraft.openId = r.id
            Toast.makeText(
                crmCtx,
                if (r.created) "Створено в CRM" else "Відкриваю клієнта",
                Toast.LENGTH_SHORT
            ).show()
            onOpenCrm()
        } else {
            Toast.makeText(crmCtx, "Не вдалося — спробуйте ще раз", Toast.LENGTH_SHORT).show()
        }
    }
}
