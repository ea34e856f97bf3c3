package systems.ellavel.app.ui.screens

import android.content.Context
import systems.ellavel.app.data.ViberThread
import systems.ellavel.app.ui.components.toastOnMain

/** Tells how archiving (or restoring) [t] went; posted on the main thread, as the answer may come on another. */
internal class ViberScreenArchiveResultToast(
    private val ctx: Context,
    private val t: ViberThread,
) : (Boolean) -> Unit {
    /**
     * archived is read from the captured thread, from before the toggle, so true means it was just
     * restored.
     */
    override fun invoke(ok: Boolean) {
        val text = if (!ok) "Помилка" else if (t.archived) "Повернуто з архіву" else "Перенесено в архів"
        toastOnMain(ctx, text)
    }
}
