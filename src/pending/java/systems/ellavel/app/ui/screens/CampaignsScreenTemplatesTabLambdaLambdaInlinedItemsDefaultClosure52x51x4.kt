package systems.ellavel.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.internal.Lambda
import systems.ellavel.app.data.CampaignTemplate
import systems.ellavel.app.ui.CampaignsViewModel

/**
 * Item content of the templates list: renders a [TemplateCard] for each template,
 * with its two actions remembered per view model and template.
 */
class CampaignsScreenTemplatesTabLambdaLambdaInlinedItemsDefaultClosure52x51x4(
    private val items: List<CampaignTemplate>,
    private val vm: CampaignsViewModel,
) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        var dirty = changed
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        // Bits 1–3 of changed hold the scope's state; when unknown (0), ask the composer and
        // record 4 for changed or 2 for same.
        if ((changed and 6) == 0) {
            dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Skip only when neither scope nor index changed (both bits read "same") and the composer
        // allows skipping; otherwise the card is rebuilt.
        if ((dirty and 0x93) == 0x92 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
        }
        // index comes from the lazy list and must be within items, or get throws.
        val template = items.get(index)
        composer.startReplaceGroup(289439833)
        composer.startReplaceGroup(1394810853)
        val vm2 = vm
        // The first action is rebuilt whenever the view model or this template instance changes,
        // so it never captures a stale template after the list reorders or updates.
        val invalid1 = composer.changed(vm2) or composer.changedInstance(template)
        var rememberedValue = composer.rememberedValue()
        // Composer.Empty marks the first composition of this slot, when nothing has been
        // remembered yet.
        if (invalid1 || (rememberedValue == Composer.Empty)) {
            val templateAction1 = CampaignsScreenTemplatesTabClosure2x1x2x1x1(vm2, template)
            rememberedValue = templateAction1
            composer.updateRememberedValue(rememberedValue)
        }
        val function0 = rememberedValue as () -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(1394812166)
        val vm3 = vm
        // Same rule as the first action, kept in its own replace group so each remembered value
        // has a stable slot.
        val invalid2 = composer.changed(vm3) or composer.changedInstance(template)
        var rememberedValue2 = composer.rememberedValue()
        if (invalid2 || (rememberedValue2 == Composer.Empty)) {
            val templateAction2 = CampaignsScreenTemplatesTabClosure2x1x2x2x1(vm3, template)
            rememberedValue2 = templateAction2
            composer.updateRememberedValue(rememberedValue2)
        }
        val function02 = rememberedValue2 as () -> Unit
        composer.endReplaceGroup()
        TemplateCard(template, function0, function02, composer, 0)
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
