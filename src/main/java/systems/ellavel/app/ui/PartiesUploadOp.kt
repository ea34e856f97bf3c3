package systems.ellavel.app.ui

import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.ServiceLocator

/**
 * Upload outcome: ok refreshes and reports counts; pending == 1 still refreshes, since the import
 * is queued; any other failure only reports the error.
 */
internal class PartiesUploadOp(
	private val bytes: ByteArray,
	private val name: String,
	private val mime: String,
	private val viewModel: PartiesViewModel,
	private val onResult: (String) -> Unit
) : suspend (CoroutineScope) -> Unit {
	override suspend fun invoke(scope: CoroutineScope) {
		val r = ServiceLocator.partiesRepository.upload(bytes, name, mime)
		if (r.ok) {
			viewModel.refresh()
			onResult("Імпортовано: +${r.added}, оновлено ${r.updated}, разом ${r.total}")
		} else if (r.pending == 1) {
			viewModel.refresh()
			onResult(if (r.error.isBlank()) "База зайнята — натисніть «Застосувати імпорт»" else r.error)
		} else {
			onResult(if (r.error.isBlank()) "Не вдалося імпортувати файл" else r.error)
		}
	}
}
