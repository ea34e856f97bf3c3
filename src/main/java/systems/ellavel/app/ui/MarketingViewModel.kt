/*
 * Holds the state of a marketing funnel screen with three views: a summary, a list of links with
 * stats over a chosen day range, and a per-campaign step breakdown. Each view is a Compose state
 * field that moves from Loading to Ready or Failed once its repository call returns. Every load
 * runs in viewModelScope, and the summary is fetched as soon as the model is created. The links
 * are fetched on first demand, and the steps when a campaign is opened.
 */
package systems.ellavel.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import systems.ellavel.app.data.FunnelLinksResponse
import systems.ellavel.app.data.FunnelOverviewResponse
import systems.ellavel.app.data.FunnelStepsResponse
import systems.ellavel.app.data.ServiceLocator

/**
 * Маркетингова воронка. Три таби: overview, links і
 * steps-drilldown по відкритій кампанії.
 */
class MarketingViewModel : ViewModel() {

    /**
     * Only "links" is matched by name; any other value is refreshed as the summary in pullRefresh.
     */
    var tab by mutableStateOf("overview")
        private set
    var overview by mutableStateOf<FunnelUiState<FunnelOverviewResponse>>(FunnelUiState.Loading)
        private set
    var links by mutableStateOf<FunnelUiState<FunnelLinksResponse>>(FunnelUiState.Loading)
        private set
    var steps by mutableStateOf<FunnelUiState<FunnelStepsResponse>>(FunnelUiState.Loading)
        private set
    var linkDays by mutableIntStateOf(90)
        private set
    var campaignId by mutableStateOf("") // "" = drilldown не відкрито
        private set
    var refreshing by mutableStateOf(false)
        private set

    init {
        loadOverview()
    }

    fun selectTab(t: String) {
        tab = t
        // Links load only while still Loading, so after a Failed result, switching back to the tab
        // does not retry.
        if (t == "links" && links is FunnelUiState.Loading) loadLinks()
    }

    fun loadOverview() {
        viewModelScope.launch {
            // No stale check here: if two loads overlap, whichever reply lands last wins.
            overview = FunnelUiState.Loading
            overview = ServiceLocator.funnelReadRepository.overview().toUi()
        }
    }

    fun loadLinks(days: Int = linkDays) {
        // Set before launch so that an older coroutine sees the new range, e.g. loadLinks(30) then
        // loadLinks(365) leaves linkDays at 365 and drops the 30-day reply.
        linkDays = days
        viewModelScope.launch {
            links = FunnelUiState.Loading
            // A reply for a range that is no longer chosen is dropped.
            ServiceLocator.funnelReadRepository.links(withStats = true, days = days).toUi().let { if (days == linkDays) links = it }
        }
    }

    fun openCampaign(id: String) {
        campaignId = id
        loadSteps()
    }

    fun closeCampaign() {
        // Steps are kept; the next openCampaign resets them to Loading.
        campaignId = ""
    }

    fun loadSteps() {
        // A blank id returns from loadSteps without launching anything.
        val id = campaignId.ifBlank { return }
        viewModelScope.launch {
            steps = FunnelUiState.Loading
            // A reply for a campaign that is no longer open is dropped.
            ServiceLocator.funnelReadRepository.steps(id).toUi().let { if (id == campaignId) steps = it }
        }
    }

    fun pullRefresh() {
        viewModelScope.launch {
            refreshing = true
            // An open campaign takes precedence over the selected tab.
            when {
                campaignId.isNotBlank() -> {
                    // A reply for a campaign closed or left mid-refresh is dropped. Unlike loadSteps,
                    // this path never sets Loading, so the current data stays on screen while
                    // refreshing is true.
                    val id = campaignId
                    ServiceLocator.funnelReadRepository.steps(id).toUi().let { if (id == campaignId) steps = it }
                }
                tab == "links" -> {
                    val d = linkDays
                    ServiceLocator.funnelReadRepository.links(withStats = true, days = d).toUi().let { if (d == linkDays) links = it }
                }
                else -> {
                    overview = ServiceLocator.funnelReadRepository.overview().toUi()
                }
            }
            refreshing = false
        }
    }
}

/** Діапазони днів для таба links. */
internal val FUNNEL_LINK_DAYS = listOf(30 to "30 днів", 90 to "90 днів", 365 to "рік")

/**
 * The ok flag picks Ready; otherwise the error text goes to Failed.
 */
private fun FunnelOverviewResponse.toUi(): FunnelUiState<FunnelOverviewResponse> =
    if (ok) FunnelUiState.Ready(this) else FunnelUiState.Failed(error.orDefault())

private fun FunnelLinksResponse.toUi(): FunnelUiState<FunnelLinksResponse> =
    if (ok) FunnelUiState.Ready(this) else FunnelUiState.Failed(error.orDefault())

private fun FunnelStepsResponse.toUi(): FunnelUiState<FunnelStepsResponse> =
    if (ok) FunnelUiState.Ready(this) else FunnelUiState.Failed(error.orDefault())

/**
 * A null or blank error falls back to a fixed message.
 */
private fun String?.orDefault(): String =
    if (this.isNullOrBlank()) "Не вдалося завантажити" else this
