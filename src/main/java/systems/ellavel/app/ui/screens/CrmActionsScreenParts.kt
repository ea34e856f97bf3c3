package systems.ellavel.app.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.AdminUser
import systems.ellavel.app.data.CrmActPerson
import systems.ellavel.app.data.ServiceLocator

/** When something happened, from epoch seconds; nothing for no time. */
fun chanTs(ts: Long): String = if (ts <= 0) "" else SimpleDateFormat("dd.MM HH:mm", Locale("uk")).format(Date(ts * 1000))

@Composable
internal fun CrmActionsMeLabel() = Text("Мої")

@Composable
internal fun CrmActionsAllLabel() = Text("Усі")

@Composable
internal fun CrmActionsQueryLabel() = Text("Пошук: імʼя або номер")

/** A period chip's label. */
internal fun crmActionsPeriodLabel(days: Int): @Composable () -> Unit = {
    Text(if (days == 1) "Сьогодні" else "$days дн.")
}

/** A user chip's label. */
internal fun crmActionsUserLabel(user: AdminUser): @Composable () -> Unit = {
    Text(user.name.ifBlank { user.login })
}

/** The default content type of a list item: none. */
internal object CrmActionsScreenNoContentType : (CrmActPerson) -> Any? {
    /**
     * Returning null for every person puts all items in one content type.
     */
    override fun invoke(p: CrmActPerson): Any? = null
}

/** The key of the person at an index. */
internal class CrmActionsScreenItemKeyAt(
    private val key: (CrmActPerson) -> Any,
    private val people: List<CrmActPerson>,
) : (Int) -> Any {
    /**
     * people[index] throws for an index outside the list. The index must come from the same list
     * that sets the item count.
     */
    override fun invoke(index: Int): Any = key(people[index])
}

/** The content type of the person at an index. */
internal class CrmActionsScreenItemContentTypeAt(
    private val contentType: (CrmActPerson) -> Any?,
    private val people: List<CrmActPerson>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(people[index])
}

/** A person's row; tapping the header opens or closes its events, whose author shows unless the list is the user's own. */
internal fun crmActionsPersonItem(
    people: List<CrmActPerson>,
    onOpenClient: (String) -> Unit,
    openIds: MutableState<Set<String>>,
    who: MutableState<String>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val p = people[index]
    PersonRow(
        p, isOpen = p.key in openIds.value, showBy = who.value != "me",
        onToggle = { openIds.value = if (p.key in openIds.value) openIds.value - p.key else openIds.value + p.key },
        onOpenClient = onOpenClient,
    )
}

/** Asks for a one-time link to the web cabinet's [tab] and opens it in the browser. */
internal class WebCabinetOpenTabAction(
    private val tab: String,
    private val busy: MutableState<String?>,
    private val err: MutableState<String?>,
    private val ctx: Context,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // busy holds the tab being opened, so a caller can tell which tab's button is waiting. An
        // earlier error is cleared before the request.
        busy.value = tab
        err.value = null
        // The link opens only on success. A failure whose exception has no message leaves err
        // null.
        ServiceLocator.workRepository.webLogin(tab)
            .onSuccess { link ->
                ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
            .onFailure { err.value = it.message }
        // This runs after either result, so busy is cleared once webLogin returns.
        busy.value = null
    }
}
