package systems.ellavel.app.ui.components

import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.FileAttachment
import systems.ellavel.app.data.ServiceLocator

/** Удаляет вложение через подсистему файлов. */
internal class AttachmentsSectionDeleteFile(
    val entity: String,
    val file: FileAttachment,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Removes the file by its filename within the entity. The scope receiver exists only to fit
     * the launch block signature.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        ServiceLocator.filesRepository.delete(entity, file.filename)
    }
}
