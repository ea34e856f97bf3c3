/*
 * Shows a client's funnel journey, looked up by phone, as a card with three outcomes: a spinner
 * while loading, a message on failure, or the full card with contact, campaign participation and
 * an event timeline. ClientJourneyBlock keeps all fetch state in remembered variables keyed by the
 * phone. A LaunchedEffect runs load once per phone and fills the first page of events. The "more"
 * button starts loadMore, which appends further pages until the server reports none left or the
 * JOURNEY_MAX cap would be passed. The private rows below only draw data they are given and fetch
 * nothing.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import systems.ellavel.app.data.FunnelContact
import systems.ellavel.app.data.FunnelJourneyEvent
import systems.ellavel.app.data.FunnelJourneyResponse
import systems.ellavel.app.data.FunnelParticipant
import systems.ellavel.app.data.ServiceLocator
import systems.ellavel.app.ui.UserSession
import systems.ellavel.app.ui.components.EllavelCard
import systems.ellavel.app.ui.components.StatusPill
import systems.ellavel.app.ui.theme.Dimens
import systems.ellavel.app.ui.theme.EllavelBlue
import systems.ellavel.app.ui.theme.EllavelCoral
import systems.ellavel.app.ui.theme.EllavelGreen
import systems.ellavel.app.ui.theme.EllavelPurple

/**
 * Блок «Шлях клієнта» у картці контакту — хронологія кроків воронки:
 * участь у кампаніях і події клієнта.
 *
 * Стани:
 *
 *  - loading   → спіннер.
 *  - помилка   → повідомлення про збій.
 *  - `bad_phone` → сховано.
 *  - ok && !found → сховано.
 *  - ok && found → повна картка (контакт · участь у кампаніях · хронологія подій + кнопка
 *    «ще»), навіть коли частина даних порожня.
 *
 * Доступ: видно лише ролям `crm` АБО `marketing`; інакше нічого не рендерить. Події
 * підвантажуються частками до [JOURNEY_MAX] — кнопка «ще» довантажує наступну частку.
 */

/** Найбільше подій, які довантажуємо. */
private const val JOURNEY_MAX = 500

/** Скільки подій підвантажувати за одне «ще». */
private const val JOURNEY_PAGE = 50

/**
 * Показує хронологію клієнта за телефоном [phone]. Нічого не рендерить для порожнього
 * телефону, без доступу до воронки, при `bad_phone` чи коли клієнта не знайдено.
 * Кнопка «ще» довантажує події до [JOURNEY_MAX].
 */
@Composable
fun ClientJourneyBlock(phone: String, modifier: Modifier = Modifier) {
    // These guards run before any state is remembered or any effect starts, so a blank phone or a
    // user without either route triggers no repository call.
    if (phone.isBlank()) return
    // Лише ролі з роутом воронки — інакше блок нічого не відображає.
    if (!UserSession.canRoute("crm") && !UserSession.canRoute("marketing")) return

    // The scope belongs to this composition; "more" requests started from the button are cancelled
    // when the block leaves the screen.
    val scope = rememberCoroutineScope()

    // Every state is keyed by phone, so a new phone resets all of them to their starting values,
    // loading included, before the effect for that phone refetches.
    var head by remember(phone) { mutableStateOf<FunnelJourneyResponse?>(null) }
    var events by remember(phone) { mutableStateOf<List<FunnelJourneyEvent>>(emptyList()) }
    var hasMore by remember(phone) { mutableStateOf(false) }
    var offset by remember(phone) { mutableIntStateOf(0) }
    var loading by remember(phone) { mutableStateOf(true) }
    var loadingMore by remember(phone) { mutableStateOf(false) }
    var error by remember(phone) { mutableStateOf("") }
    var hidden by remember(phone) { mutableStateOf(false) } // bad_phone → сховано

    // Перше завантаження першої частки подій.
    suspend fun load() {
        // Clearing error and hidden first lets a rerun for the same block start from the spinner
        // rather than from the previous outcome.
        loading = true
        error = ""
        hidden = false
        // The first page always starts at offset 0 with a page of JOURNEY_PAGE; the response
        // carries ok, code, error, found, events and has_more.
        val res = ServiceLocator.funnelReadRepository.journey(phone, limit = JOURNEY_PAGE, offset = 0)
        // loading is cleared before the result is checked, so failure paths also leave the spinner
        // state.
        loading = false
        // Only the code "bad_phone" hides the block; any other failure shows the server text, or
        // the fixed fallback when that text is null or blank.
        if (!res.ok) {
            when (res.code) {
                "bad_phone" -> hidden = true // некоректний телефон — блок ховається
                else -> error = res.error?.takeIf { it.isNotBlank() } ?: "Не вдалося завантажити"
            }
            return
        }
        head = res
        events = res.events
        hasMore = res.has_more
        // The offset is the number of events actually received, not the page size, so a short page
        // of 30 makes the next request start at 30.
        offset = res.events.size
    }

    // Довантажити наступну частку подій (до [JOURNEY_MAX]).
    suspend fun loadMore() {
        // Guards against double taps and pages past the cap: at offset 450 the check gives 450 +
        // 50 = 500, which is allowed, while at 460 it gives 510, so nothing is requested.
        if (loadingMore || !hasMore || offset + JOURNEY_PAGE > JOURNEY_MAX) return
        loadingMore = true
        val res = ServiceLocator.funnelReadRepository.journey(phone, limit = JOURNEY_PAGE, offset = offset)
        loadingMore = false
        // A failed page sets error, so on the next composition the whole card is replaced by the
        // error card and the events loaded so far are not shown.
        if (!res.ok) {
            error = res.error?.takeIf { it.isNotBlank() } ?: "Не вдалося завантажити"
            return
        }
        // New events are appended after the existing ones, so the timeline keeps the server's
        // order across pages.
        events = events + res.events
        hasMore = res.has_more
        offset += res.events.size
    }

    // The effect is started before any early return that depends on state; if it were skipped on a
    // later composition, the running load would be cancelled.
    LaunchedEffect(phone) { load() }

    // The remaining checks run in a fixed order: hidden, then loading, then error, then the result
    // is shown.
    if (hidden) return

    // СТАНИ.
    if (loading) {
        EllavelCard(modifier.fillMaxWidth()) {
            CircularProgressIndicator(
                modifier = Modifier.padding(Dimens.lg).size(16.dp),
                color = EllavelCoral,
                strokeWidth = 2.dp,
            )
        }
        return
    }
    if (error.isNotEmpty()) {
        EllavelCard(modifier.fillMaxWidth()) {
            Column(Modifier.padding(Dimens.lg)) {
                Text(
                    "🛤 Шлях клієнта",
                    style = MaterialTheme.typography.labelMedium,
                    color = EllavelPurple,
                )
                Text(
                    error,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(top = 2.dp),
                )
            }
        }
        return
    }

    // Nothing is drawn while no successful response is stored, and nothing is drawn when the
    // response says the client was not found.
    val res = head ?: return
    // Клієнта не знайдено → блок сховано.
    if (!res.found) return

    // Повна картка — навіть коли частина даних порожня.
    EllavelCard(modifier.fillMaxWidth()) {
        Column(
            Modifier.padding(Dimens.lg),
            verticalArrangement = Arrangement.spacedBy(Dimens.sm),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "🛤 Шлях клієнта",
                    style = MaterialTheme.typography.labelMedium,
                    color = EllavelPurple,
                    modifier = Modifier.weight(1f),
                )
                // The count pill appears only when counts exist and the event total is above zero.
                res.counts?.let { c ->
                    if (c.events > 0) {
                        StatusPill(text = "подій: ${c.events}", color = EllavelBlue)
                    }
                }
            }

            res.contact?.let { ct -> JourneyContactCard(ct) }

            // The participation section and its divider appear only when there is at least one
            // participant; the events divider below is always drawn.
            if (res.participants.isNotEmpty()) {
                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                Text(
                    "Участь у кампаніях",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                res.participants.forEach { p -> JourneyParticipantRow(p) }
            }

            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
            // The empty-events message is shown only when the events list is empty, so a found
            // client with no events still gets the card.
            if (events.isEmpty()) {
                Text(
                    "Подій ще немає",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            events.forEach { JourneyEventRow(it) }

            // This condition repeats the cap check in loadMore, so the button disappears exactly
            // when another page could no longer be requested.
            if (hasMore && offset + JOURNEY_PAGE <= JOURNEY_MAX) {
                // While a page is loading, the spinner takes the button's place, which also blocks
                // a second tap.
                if (loadingMore) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(14.dp),
                            color = EllavelCoral,
                            strokeWidth = 2.dp,
                        )
                    }
                } else {
                    // The click only starts a coroutine; loadMore itself updates the state that
                    // recomposes the list.
                    TextButton(onClick = { scope.launch { loadMore() } }) {
                        Text("Ще…")
                    }
                }
            }
        }
    }
}

// ── внутрішні картки (приватні для блоку шляху) ──────────────────────────────

/** Компактна картка контакту воронки: назва, місце, рядок пігульок у [horizontalScroll]
 *  і довідкові дані. */
@Composable
private fun JourneyContactCard(contact: FunnelContact) {
    // The title takes the first non-blank value among display_name, shop_name and fop_name, and
    // falls back to uiPhone of the phone; for example, a blank display_name with shop_name "Shop"
    // gives "Shop".
    val name = contact.display_name?.takeIf { it.isNotBlank() }
        ?: contact.shop_name?.takeIf { it.isNotBlank() }
        ?: contact.fop_name?.takeIf { it.isNotBlank() }
        ?: uiPhone(contact.phone)
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                name,
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 1,
                modifier = Modifier.weight(1f),
            )
            // The pill is shown only when dead is explicitly true; null counts as active.
            if (contact.dead == true) StatusPill("не активний", EllavelCoral)
        }
        // Blank and null parts are dropped before joining, so one city alone prints with no
        // separators.
        val place = listOfNotNull(
            contact.kind_label?.takeIf { it.isNotBlank() },
            contact.city?.takeIf { it.isNotBlank() },
            contact.region?.takeIf { it.isNotBlank() },
            contact.sphere?.takeIf { it.isNotBlank() },
        )
        if (place.isNotEmpty()) {
            Text(
                place.joinToString(" · "),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // Рядок пігульок — у горизонтальній прокрутці.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(Dimens.xs),
            verticalAlignment = Alignment.Top,
        ) {
            // Products and rating show a pill only when greater than zero; null or zero values
            // draw nothing.
            contact.products?.takeIf { it > 0 }?.let {
                StatusPill("товарів: ${funnelCount(it)}", EllavelBlue)
            }
            contact.rating?.takeIf { it > 0 }?.let {
                StatusPill("рейтинг ${funnelNum(it)}", EllavelGreen)
            }
            // The FOP pill needs is_fop to be explicitly true, and the status pill is drawn in
            // addition, with its text shown as received.
            if (contact.is_fop == true) StatusPill("ФОП", EllavelPurple)
            contact.fop_status?.takeIf { it.isNotBlank() }?.let { StatusPill(it, EllavelPurple) }
        }
        // Вторинний рядок — сайт / email / ЄДРПОУ / КВЕД.
        val aux = listOfNotNull(
            contact.site?.takeIf { it.isNotBlank() },
            contact.email?.takeIf { it.isNotBlank() },
            contact.edrpou?.takeIf { it.isNotBlank() }?.let { "ЄДРПОУ $it" },
            contact.kved?.takeIf { it.isNotBlank() }?.let { "КВЕД $it" },
        )
        // When site, email, EDRPOU and KVED are all missing or blank, the secondary line is left
        // out entirely.
        if (aux.isNotEmpty()) {
            Text(
                aux.joinToString(" · "),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * Draws one campaign participation as the campaign id, a stage pill and a time, with the id taking
 * the remaining width on one line.
 */
@Composable
private fun JourneyParticipantRow(p: FunnelParticipant) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // Порожній campaign_id показуємо як дефіс.
        val cid = p.campaign_id.ifBlank { "—" }
        Text(
            cid,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurface,
            maxLines = 1,
            modifier = Modifier.weight(1f),
        )
        StatusPill(text = funnelStageLabel(p.stage), color = EllavelBlue)
        // The time shown is last_event_at when present, otherwise enrolled_at; the two leading
        // spaces separate it from the pill.
        Text(
            "  " + funnelTs(p.last_event_at ?: p.enrolled_at),
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * Draws one timeline entry: a time column, a colour dot, then the label and an optional meta line.
 */
@Composable
private fun JourneyEventRow(event: FunnelJourneyEvent) {
    // The dot colour comes from the event's own color value through funnelColorOf.
    val color = funnelColorOf(event.color)
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
        // A fixed 76 dp width with a single line keeps the dots and labels of every row aligned in
        // one column.
        Text(
            funnelTs(event.ts),
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            modifier = Modifier
                .width(76.dp)
                .padding(top = 3.dp),
        )
        // RoundedCornerShape(50) uses 50 percent corners, which turns the 8 dp square into a
        // circle; the top padding lines it up with the first text line.
        Box(
            modifier = Modifier
                .padding(top = 6.dp, end = Dimens.sm)
                .size(8.dp)
                .background(color, shape = RoundedCornerShape(50)),
        )
        Column(modifier = Modifier.weight(1f)) {
            Text(
                // Порожній label — показуємо type.
                event.label.ifBlank { event.type },
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurface,
            )
            // The meta line joins the campaign id and meta_text with " · ", skipping parts that
            // are null or blank; when both are absent, no line is drawn.
            val meta = listOfNotNull(
                event.campaign_id?.takeIf { it.isNotBlank() },
                event.meta_text?.takeIf { it.isNotBlank() },
            )
            if (meta.isNotEmpty()) {
                Text(
                    meta.joinToString(" · "),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
