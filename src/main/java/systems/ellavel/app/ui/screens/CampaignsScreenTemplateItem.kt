package systems.ellavel.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import systems.ellavel.app.data.CampaignTemplate
import systems.ellavel.app.ui.CampaignsViewModel

/**
 * Item content of the templates list: renders a [TemplateCard] for each template,
 * with its two actions remembered per view model and template.
 */
class CampaignsScreenTemplateItem(
    private val items: List<CampaignTemplate>,
    private val vm: CampaignsViewModel,
) : @Composable (LazyItemScope, Int) -> Unit {
    /**
     * scope is not used, so no item modifiers such as placement animations apply.
     */
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // index comes from the lazy list and must be within items, or get throws.
        val template = items[index]
        // Each action is rebuilt whenever the view model or this template instance changes, so it
        // never captures a stale template after the list reorders or updates.
        val onEdit = remember(vm, template) { CampaignsScreenEditTemplateAction(vm, template) }
        val onDelete = remember(vm, template) { CampaignsScreenDeleteTemplateAction(vm, template) }
        // The remembered action objects stay equal across recompositions, so TemplateCard does not
        // get new callbacks each time.
        TemplateCard(template, onEdit, onDelete)
    }
}
