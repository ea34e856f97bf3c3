/*
 * The reload runs once setTemp returns, with no check of its outcome and no callback to the
 * caller, so success and failure look alike.
 */
package systems.ellavel.app.ui

import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.ServiceLocator

/** Записати температуру ліда і перезавантажити список. */
internal class LeadsSetTempOp(
    private val ts: String,
    private val temp: String,
    private val model: LeadsViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        ServiceLocator.leadsRepository.setTemp(ts, temp)
        model.reload()
    }
}
