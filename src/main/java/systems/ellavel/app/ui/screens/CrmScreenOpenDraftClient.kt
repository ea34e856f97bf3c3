/*
 * Opens a client that another screen asked for through CrmDraft.openId; it runs as the block of
 * CrmScreen's LaunchedEffect.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import systems.ellavel.app.data.CrmClient
import systems.ellavel.app.data.CrmDraft
import systems.ellavel.app.ui.CrmViewModel

/**
 * Якщо попросили відкрити клієнта — забирає id з CrmDraft,
 * скидає його і відкриває картку цього клієнта.
 */
internal class CrmScreenOpenDraftClient(
    private val vm: CrmViewModel,
    private val wide: Boolean,
    private val selectedId: MutableState<String?>,
    private val detailSheet: MutableState<CrmClient?>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val id = CrmDraft.openId ?: return
        // Cleared before the fetch, so the request is handled once and not again when the screen
        // next enters composition.
        CrmDraft.openId = null
        vm.openById(id) { c ->
            if (c != null) {
                // wide is the value captured when the effect started, so a later width change does
                // not move this result.
                if (wide) selectedId.value = c.id else detailSheet.value = c
            }
        }
    }
}
