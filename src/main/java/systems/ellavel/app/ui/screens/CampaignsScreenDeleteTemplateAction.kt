package systems.ellavel.app.ui.screens

import systems.ellavel.app.data.CampaignTemplate
import systems.ellavel.app.ui.CampaignsViewModel

/** A template card's delete action: asks to confirm the deletion of that template. */
class CampaignsScreenDeleteTemplateAction(
    private val vm: CampaignsViewModel,
    private val template: CampaignTemplate,
) : () -> Unit {
    /**
     * This only marks the candidate; the screen's dialog deletes the template after the user
     * confirms.
     */
    override fun invoke() { vm.tplDeleteCandidate = template }
}
