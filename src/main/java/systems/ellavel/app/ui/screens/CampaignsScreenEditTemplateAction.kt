package systems.ellavel.app.ui.screens

import systems.ellavel.app.data.CampaignTemplate
import systems.ellavel.app.ui.CampaignsViewModel

/** A template card's edit action: opens the template editor on that template. */
class CampaignsScreenEditTemplateAction(
    private val vm: CampaignsViewModel,
    private val template: CampaignTemplate,
) : () -> Unit {
    /**
     * Passing a template here, rather than the null used by "+ Шаблон", is what separates editing
     * from creating.
     */
    override fun invoke() = vm.openTemplateEditor(template)
}
