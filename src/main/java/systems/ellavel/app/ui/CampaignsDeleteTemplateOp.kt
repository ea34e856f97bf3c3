package systems.ellavel.app.ui

import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.CampaignTemplate
import systems.ellavel.app.data.ServiceLocator

// Видаляє шаблон; при успіху перезавантажує список, інакше показує помилку.
class CampaignsDeleteTemplateOp(
    private val template: CampaignTemplate,
    private val viewModel: CampaignsViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
                    val ok = ServiceLocator.campaignsRepository.deleteTemplate(template.id)
                    if (ok) {
                        // The list is reloaded from the repository instead of dropping the item
                        // locally, so the UI matches what is stored.
                        viewModel.loadTemplates()
                    } else {
                        // On failure the current list stays as it is, and only the error text is
                        // set.
                        viewModel.tplActionError = "Помилка: не вдалося видалити шаблон"
                    }
                }
}
