package systems.ellavel.app.data

import kotlinx.coroutines.CoroutineScope

/** A card's figures; any failure gives empty stats. */
internal class CrmStatsCall(
    private val crmId: String,
    private val repository: CrmRepository,
) : suspend (CoroutineScope) -> CrmStats {
    override suspend fun invoke(scope: CoroutineScope): CrmStats =
        runCatching { repository.api.crmStats(crmId) }.getOrNull()?.takeIf { it.ok }?.stats ?: CrmStats()
}
