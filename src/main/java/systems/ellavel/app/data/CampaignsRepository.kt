/*
 * Runs each campaign API call on the IO dispatcher. History and template reads let exceptions
 * reach the caller, while balance, send and template save turn any failure into a failed response
 * with an error text, and history save and template delete return false instead.
 */
package systems.ellavel.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CampaignsRepository(private val api: ApiService) {
    suspend fun history(): List<CampaignHistory> = withContext(Dispatchers.IO) {
        // Newest first by ts.
        api.campaignsHistory().records.sortedByDescending { it.ts }
    }

    suspend fun templates(): List<CampaignTemplate> = withContext(Dispatchers.IO) {
        api.campaignTemplates().templates
    }

    suspend fun balance(): TurbosmsBalanceResponse = withContext(Dispatchers.IO) {
        // Uses the raw exception message, with a fixed fallback when that is null.
        runCatching { api.turbosmsBalance() }.getOrElse {
            TurbosmsBalanceResponse(false, error = it.message ?: "Помилка зв'язку")
        }
    }

    suspend fun send(req: SendCampaignRequest): SendCampaignResponse = withContext(Dispatchers.IO) {
        runCatching { api.sendCampaign(req) }.getOrElse {
            SendCampaignResponse(false, error = it.apiMessage("Помилка зв'язку"))
        }
    }

    suspend fun saveHistory(req: SendHistoryRequest): Boolean = withContext(Dispatchers.IO) {
        // A thrown call and a server reply of false look the same to callers.
        runCatching { api.sendHistory(req).ok }.getOrDefault(false)
    }

    suspend fun saveTemplate(req: CampaignTemplateSaveRequest): CampaignTemplateSaveResponse = withContext(Dispatchers.IO) {
        runCatching { api.campaignTemplateSave(req) }.getOrElse {
            CampaignTemplateSaveResponse(false, error = it.apiMessage("Помилка зв'язку"))
        }
    }

    suspend fun deleteTemplate(id: String): Boolean = withContext(Dispatchers.IO) {
        runCatching { api.campaignTemplateDelete(CampaignTemplateDeleteRequest(id = id)).ok }.getOrDefault(false)
    }
}
