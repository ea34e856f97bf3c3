/*
 * Checks the start dashboard, the funnel and the ads screen of MainActivity against records
 * written straight into the test backend before each test signs in. setUp starts the backend, sets
 * the period to today, seeds visits and leads relative to the current time and only then builds
 * the activity, so the first loads see those records. Tests that need other kinds of records write
 * them with put before logIn. Figures are read off the screen either from KPI cards, found by
 * title and click action, or by their place just before a label in the on-screen texts.
 */
package systems.ellavel.app

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import backend.Backend
import java.time.Instant
import java.time.LocalDate
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import systems.ellavel.app.ui.PeriodController

/** The dashboard (start tab), the funnel, site visits and ads stats through MainActivity, on records the outside world left in the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-mdpi")
class DashboardTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private lateinit var backend: Backend
    private lateinit var activity: ActivityController<MainActivity>
    /**
     * Seconds since the epoch, taken once per test instance, so every seeded timestamp is relative
     * to the same moment.
     */
    private val now = Instant.now().epochSecond
    /**
     * An ISO date n days before today, the form the ads and ga4 rows use.
     */
    private fun daysAgo(n: Long) = LocalDate.now().minusDays(n).toString()

    @Before
    fun setUp() {
        backend = startStandIn()
        // Set statically before the activity exists, so the first screen already uses today's
        // period.
        PeriodController.setPreset("today")
        // Three visits in the last minutes (online, today), one ten days ago; two leads today.
        put("visits", """{"ts":${now - 60},"src_key":"viber","phone":"+380501112233"}""",
            """{"ts":${now - 120},"src_key":"sms"}""", """{"ts":${now - 180}}""", """{"ts":${now - 864000},"src_key":"sms"}""")
        // Lead timestamps are quoted strings, unlike the numeric visit timestamps.
        put("leads", """{"ts":"${now - 100}","name":"Анна","src_key":"viber"}""", """{"ts":"${now - 90}","name":"Богдан"}""")
        activity = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @After
    fun tearDown() { activity.pause().stop().destroy(); backend.stop() }

    private fun put(kind: String, vararg rows: String) {
        // Replaces the whole list for that kind, so rows seeded earlier for it are gone; each row
        // must be a JSON object, or jsonObject throws.
        backend.records[kind] = rows.map { Json.parseToJsonElement(it).jsonObject }.toMutableList()
    }

    /** The figure shown just before [label], as KPI cards show them. */
    private fun figure(label: String) = rule.textsOnScreen().let { it.getOrNull(it.indexOf(label) - 1) }

    /**
     * A card is the clickable node whose merged text includes the title, so assertions on it also
     * see the figures inside.
     */
    private fun card(title: String) = rule.onNode(hasText(title) and hasClickAction())

    private fun scrollTo(text: String) {
        // The clock stays paused otherwise and runs only while the scroll lasts.
        rule.mainClock.autoAdvance = true // the scroll is animated frame by frame
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text))
        rule.mainClock.autoAdvance = false
    }

    @Test
    fun theDashboardCountsWhatWaitsAndOpensASection() {
        // Only t1 is overdue: its due date is past, t2's lies far ahead, and t3, t4 and t5 are
        // done or cancelled; the overdue card still lists both open tasks, t1 and t2.
        put("tasks", """{"id":"t1","title":"Зателефонувати постачальнику","due_date":"10.01.2020","priority":"low"}""",
            """{"id":"t2","title":"Підготувати звіт","due_date":"2099-01-01","prio":9}""",
            """{"id":"t3","title":"Старий реліз","status":"done","due_date":"2020-01-01"}""",
            """{"id":"t4","title":"Скасована зустріч","status":"cancel","due_date":"2020-01-01"}""",
            """{"id":"t5","title":"Скасований рахунок","status":"cancel","due_date":"2020-01-02"}""")
        put("calls", """{"id":"c1","ts":${now - 50},"client_name":"Ірина Коваль"}""", """{"id":"c2","ts":${now - 500},"phone":"0671234567"}""")
        // Unread counts sum to 1 + 2 = 3, and there are also three dialogs, one per Viber row,
        // including the row with no unread field.
        put("viber", """{"phone":"380501112233","client_name":"Олег","unread":1}""", """{"phone":"380631112233","unread":2}""",
            """{"phone":"380931112233"}""")
        rule.logIn("admin", "admin123")
        rule.waitForText("Прострочено: 1")
        card("Непрочитані у Viber").assert(hasText("3"))
        // The today preset counts the three recent visits but not the ten-day-old one.
        card("Візити").assert(hasText("3"))
        card("Прострочено: 1").assert(hasText("Підготувати звіт")).assert(hasText("Зателефонувати постачальнику"))
        card("Діалоги Viber").assert(hasText("3"))
        // The lower cards lie off screen, so each is scrolled into view before it is checked.
        scrollTo("Останні дзвінки")
        card("Останні дзвінки").assert(hasText("2")).assert(hasText("Ірина Коваль"))
        scrollTo("Візити")
        card("Візити").performClick()
        // Opening the visits card shows the list, where the one visit that carries a phone shows
        // it.
        rule.waitForText("+380501112233")
    }

    @Test
    fun theFunnelShowsTheChosenPeriodsFigures() {
        rule.logIn("admin", "admin123")
        rule.waitForText("Огляд")
        rule.openTile("Воронка")
        // Before a period is picked, the funnel counts all four visits, including the ten-day-old
        // one, and both leads.
        rule.await { figure("Візити") == "4" }
        assertEquals("2", figure("Заявки"))
        rule.onNodeWithText("Сьогодні").performClick()
        rule.await { figure("Візити") == "3" }
        // Two leads out of three visits is 66.6…%, shown as 66%, so the figure is cut down rather
        // than rounded.
        assertEquals("66%", figure("Конверсія"))
        // The answer for a period left meanwhile comes last and is dropped.
        rule.answerLate(backend, "stats.php", { it.query["period"] == "30d" }) {
            rule.onNodeWithText("30 днів").performClick()
            rule.frame()
            rule.onNodeWithText("Сьогодні").performClick()
            rule.await { figure("Візити") == "3" }
        }
        // The figure still reads 3 after the late 30-day answer, so that answer did not overwrite
        // today's figures.
        assertEquals("3", figure("Візити"))
    }

    @Test
    fun adsShowTheLastDaysFiguresPerSource() {
        // Only the first two rows fall in the default window: Google sums to 2 + 1 = 3 leads, 1 +
        // 0 = 1 deal, 1000 + 500 = 1500 грн and 500 + 0 = 500 грн paid, while the 20-day-old
        // Facebook row stays out.
        put("ads", """{"date":"${daysAgo(0)}","src":"google","leads":2,"deals":1,"amount":1000,"paid":500}""",
            """{"date":"${daysAgo(3)}","src":"google","leads":1,"deals":0,"amount":500,"paid":0}""",
            """{"date":"${daysAgo(20)}","src":"facebook","leads":5,"deals":2,"amount":9000,"paid":9000}""")
        // Organic Search sums to 10 + 5 = 15 sessions, 8 + 4 = 12 users and 1 + 0 = 1 key event;
        // the 30-day-old Paid Social row lies outside the window.
        put("ga4", """{"date":"${daysAgo(0)}","channel":"Organic Search","source":"google","medium":"organic","sessions":10,"totalUsers":8,"keyEvents":1}""",
            """{"date":"${daysAgo(2)}","channel":"Organic Search","source":"google","medium":"organic","sessions":5,"totalUsers":4,"keyEvents":0}""",
            """{"date":"${daysAgo(30)}","channel":"Paid Social","source":"fb","medium":"cpc","sessions":99,"totalUsers":90,"keyEvents":9}""")
        rule.logIn("admin", "admin123")
        rule.waitForText("Огляд")
        rule.openTile("Реклама")
        rule.waitForText("Organic Search")
        val texts = rule.textsOnScreen()
        // Takes five texts in screen order, starting at the source label: name, leads, deals,
        // amount and paid.
        assertEquals(listOf("Google", "3", "1", "1500 грн", "500 грн"), texts.drop(texts.indexOf("Google")).take(5))
        assertEquals(listOf("Organic Search", "15", "12", "1"), texts.drop(texts.indexOf("Organic Search")).take(4))
        assertFalse(rule.shows("Paid Social") || rule.shows("Facebook"))
        // The answer for a window left meanwhile comes last and is dropped.
        rule.answerLate(backend, "ads_stats.php", { it.query["days"] == "30" }) {
            rule.onNodeWithText("30 днів").performClick()
            rule.frame()
            rule.onNodeWithText("7 днів").performClick()
            rule.waitForText("Organic Search")
        }
        // Facebook's row is 20 days old, so it would only show if the held-back 30-day answer had
        // been applied.
        assertFalse(rule.shows("Facebook"))
    }

    @Test
    fun aManagerHasNoAdsTile() {
        rule.logIn("manager", "manager123")
        // Without the dashboard's right the manager starts on the first tab allowed, CRM.
        rule.await { rule.shows("Стрічка") }
        assertFalse(rule.shows("Огляд") || rule.shows("Головна"))
        rule.openMore()
        // Under the more menu the manager gets "Заявки" but not the funnel tile.
        rule.await { rule.shows("Заявки") && !rule.shows("Воронка") }
        assertFalse(rule.shows("Реклама"))
    }
}
