/*
 * Ads tab screen state: loading, ready with combined data, or failed.
 */
package systems.ellavel.app.ui

/** Стан вкладки «Реклама». */
sealed interface AdsUi {
    data object Loading : AdsUi
    data class Ready(val data: AdsData) : AdsUi
    data class Failed(val message: String) : AdsUi
}
