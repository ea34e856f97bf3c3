/*
 * Checks the autofunnel screen: the overview of campaigns and latest events, a campaign's step
 * counts, a late reply that must be dropped, and the links tab filtered by period. Most assertions
 * take the ordered list from textsOnScreen and pick the texts next to a label, either through
 * after or by index, so they depend on the order in which the screen shows its texts. setUp opens
 * the tile and waits for the first campaign's name. The links test adds funnel events to the
 * backend before it opens its tab.
 */
package systems.ellavel.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import backend.Backend
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * The autofunnel through MainActivity, signed in as the demo admin: campaign fc1 reached 4 people by
 * call, 3 by message, 2 in the bot and 1 lead; the newest event is a bot start from the Instagram link.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-mdpi")
class MarketingTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private lateinit var backend: Backend
    private lateinit var activity: ActivityController<MainActivity>

    @Before
    fun setUp() {
        backend = startStandIn()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        rule.logIn("admin", "admin123")
        rule.waitForText("Огляд")
        rule.openTile("Автоворонка")
        rule.waitForText("Осінній обдзвін магазинів")
    }

    @After
    fun tearDown() { activity.pause().stop().destroy(); backend.stop() }

    /** The [n] texts that follow [label] on the screen. */
    private fun after(label: String, n: Int = 1) = rule.textsOnScreen().let { t -> t.subList(t.indexOf(label) + 1, t.indexOf(label) + 1 + n) }

    @Test
    fun theOverviewShowsCampaignsAndLastEventsAndACampaignsStepsShowTheirCounts() {
        val t = rule.textsOnScreen()
        // Each stat's number is the text just before its caption, hence the index - 1: 4 contacts,
        // 2 in the CRM and 1 lead, as in campaign fc1.
        assertEquals(listOf("4", "2", "1"), listOf("Контактів", "Є в CRM", "Заявок").map { t[t.indexOf(it) - 1] })
        // Of the three texts after the campaign name, the first two are dropped and only the
        // summary line is compared.
        assertEquals(listOf("учасників: 4 · переходів: 0 · заявок: 1"), after("Осінній обдзвін магазинів", 3).drop(2))
        // The newest event shows its phone masked and its time as day.month hours:minutes.
        assertEquals(listOf("Старт бота", "+38063•••67", "10.12 12:07"), after("⚡ Останні події", 3))
        assertTrue(rule.shows("Запуск для ФОП") && rule.shows("📣 Кампанії · 2"))

        rule.onNodeWithText("Осінній обдзвін магазинів").performClick()
        rule.waitForText("🪜 Ступені")
        assertEquals(listOf("учасників: 4 · ліміт на день: 200"), after("працює"))
        // Every step shows its count, and each step after the first also shows its share of the
        // step before it: 3/4 = 75%, 2/3 = 66,7% with a decimal comma, 1/2 = 50%. That is why
        // Дзвінок takes one text and the others take two.
        assertEquals(
            listOf(listOf("4"), listOf("3", "75%"), listOf("2", "66,7%"), listOf("1", "50%")),
            listOf("Дзвінок" to 1, "Повідомлення" to 2, "Бот" to 2, "Заявка" to 2).map { (step, n) -> after(step, n) },
        )
        rule.onNodeWithText("← Кампанії").performClick()
        rule.await { !rule.shows("🪜 Ступені") && rule.shows("⚡ Останні події") }

        // The steps of a campaign left meanwhile answer last and are dropped.
        rule.answerLate(backend, "funnel_read.php?a=funnel", { it.query["campaign_id"] == "fc1" }) {
            // Opening fc1 and leaving it at once leaves its steps request unanswered while Запуск
            // для ФОП is opened.
            rule.onNodeWithText("Осінній обдзвін магазинів").performClick()
            rule.frame()
            rule.onNodeWithText("← Кампанії").performClick()
            rule.await { rule.shows("⚡ Останні події") }
            rule.onNodeWithText("Запуск для ФОП").performClick()
            // Waiting for Повідомлення confirms that the second campaign's steps are on screen
            // before the held fc1 reply is released.
            rule.await { rule.shows("🪜 Ступені") && rule.shows("Повідомлення") }
        }
        // The test treats Заявка as one of fc1's steps, so its absence shows that the late reply
        // did not replace the steps of the open campaign.
        assertFalse(rule.shows("Заявка"))
    }

    @Test
    fun theLinksTabShowsEachLinksClicksForTheChosenDays() {
        // The timestamps are computed relative to now, so the day windows below hold whatever the
        // run date is.
        val format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        // Three opens of the flyer link by three distinct visitors: two from two days ago, which
        // fall inside 30 days, and one from sixty days ago, which falls outside 30 days but inside
        // a year.
        listOf(2L to "t1", 2L to "t2", 60L to "t3").forEach { (daysAgo, visitor) ->
            backend.records["funnel_events"]!!.add(JsonObject(mapOf(
                "ts" to LocalDateTime.now().minusDays(daysAgo).format(format), "type" to "open",
                "link_code" to "flyer", "visitor" to visitor, "app" to "Instagram",
            ).mapValues { JsonPrimitive(it.value) }))
        }
        // Returns the first переходів caption after the link's name, which is that link's click
        // count for the chosen period.
        fun clicks() = rule.textsOnScreen().dropWhile { it != "Листівка на виставці" }.firstOrNull { it.startsWith("переходів") }

        rule.onNodeWithText("Посилання").performClick()
        rule.waitForText("Листівка на виставці")
        // Before any period is picked, all three opens count, giving 3 clicks by 3 people.
        assertEquals(listOf("переходів: 3", "людей: 3"), after("Листівка на виставці", 5).drop(3))
        assertTrue(rule.shows("Instagram 3"))
        rule.onNodeWithText("30 днів").performClick()
        // 30 днів drops the open from sixty days ago, leaving 2; рік then brings it back, giving
        // 3.
        rule.await { clicks() == "переходів: 2" }
        rule.onNodeWithText("рік").performClick()
        rule.await { clicks() == "переходів: 3" }
    }
}
