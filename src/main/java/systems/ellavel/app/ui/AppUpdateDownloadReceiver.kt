package systems.ellavel.app.ui

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Environment

import java.io.File

/**
 * Слухає завершення ЗАВАНТАЖЕННЯ через [DownloadManager]. Спрацьовує лише для нашого
 * [downloadId]. ДІЄ ВИКЛЮЧНО після завершення: success + є файл → інсталяційний
 * промт; інакше (помилка/скасовано/нема файлу) → fallback.
 */
class AppUpdateDownloadReceiver internal constructor(
    private val downloadId: Long,
    private val appContext: Context,
    private val fileName: String,
) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
        // Other downloads also send this broadcast, so only the matching id is handled.
        if (id != downloadId) return // не наше завантаження — ігноруємо

        // Unregister first, so this receiver acts only once for this download.
        AppUpdate.unregister(appContext)
        AppUpdate.downloading = false

        val file = File(appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName)
        // An empty file counts as a failure, even when the download reports success.
        val ok = AppUpdate.isSuccessful(appContext, downloadId) && file.exists() && file.length() != 0L
        if (!ok) {
            AppUpdate.fallback = true
        } else if (!AppUpdate.install(appContext, file)) {
            // Файл є, але інсталяцію не вдалося запустити — вмикаємо fallback.
            AppUpdate.fallback = true
        }
    }
}
