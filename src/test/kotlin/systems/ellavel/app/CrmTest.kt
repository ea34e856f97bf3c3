/*
 * Drives the CRM screens of MainActivity against a fresh test backend for each test, and checks
 * both what the screen shows and the client records the backend holds. setUp signs in, opens the
 * CRM tab and waits until the demo client list has replaced the dashboard, so every test starts on
 * the kanban view. tearDown winds the activity down before it stops the backend. The helpers let a
 * test read a client record by name, tap the first node with a given text once it appears, and
 * fill in and save the new-client form.
 */
package systems.ellavel.app

import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import backend.Backend
import backend.clients
import backend.phoneTail
import backend.str
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** CRM clients through MainActivity, signed in as the demo admin. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-mdpi")
class CrmTest {
    /**
     * The rule is empty because Robolectric launches the activity in setUp; the rule only finds
     * and drives the Compose nodes that activity shows.
     */
    @get:Rule
    val rule = createEmptyComposeRule()
    private lateinit var backend: Backend
    private lateinit var activity: ActivityController<MainActivity>

    @Before
    fun setUp() {
        // The backend starts before the activity, so the app's first requests already reach it.
        backend = startStandIn()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        rule.logIn("admin", "admin123")
        rule.waitForText("Огляд")
        // Several nodes may read "CRM", so the first one is tapped.
        rule.onAllNodesWithText("CRM").onFirst().performClick()
        // The kanban label and a demo client must both show and the dashboard label must be gone,
        // so no test starts while the old tab is still on screen.
        rule.await { rule.shows("Канбан") && rule.shows("Ірина Коваль") && !rule.shows("Огляд") }
    }

    @After
    fun tearDown() { activity.pause().stop().destroy(); backend.stop() }

    /**
     * Reads the backend's records, not the screen; gives null when no client has exactly that
     * name.
     */
    private fun client(name: String) = backend.clients().firstOrNull { it.str("name") == name }

    private fun click(text: String) {
        // Waits for the text, taps the first match (a filter chip and a list row may share a
        // text), then runs a frame so the next step sees the result.
        rule.waitForText(text)
        rule.onAllNodesWithText(text).onFirst().performClick()
        rule.frame()
    }

    /** Fills the new-client form; the add button is the icon to the right of "🔗 Дублі". */
    private fun addClient(name: String, phone: String) {
        val dups = rule.onNodeWithText("🔗 Дублі").fetchSemanticsNode().boundsInRoot
        val buttons = rule.onAllNodes(hasClickAction())
        // The add button has no text, so it is found by position: the first clickable node whose
        // left edge is at or past the right edge of "🔗 Дублі" and whose vertical centre lies
        // within that label's top-to-bottom span, that is, the next control on the same row.
        val add = buttons.fetchSemanticsNodes().indexOfFirst { it.boundsInRoot.left >= dups.right && it.boundsInRoot.center.y in dups.top..dups.bottom }
        buttons[add].performClick()
        rule.waitForText("Новий клієнт")
        // Fields are found by their labels, and replacement drops any text already in them.
        rule.onNodeWithText("Імʼя").performTextReplacement(name)
        rule.onNodeWithText("Телефон").performTextReplacement(phone)
        rule.frame()
        click("Зберегти")
    }

    @Test
    fun aNewClientIsFoundFilteredMovedPaidAndArchived() {
        // The phone is stored as typed, spaces included, as the assertion two lines down checks.
        addClient("Олег Тестовий", "+380 97 555 66 77")
        rule.await { !rule.shows("Новий клієнт") && rule.shows("Олег Тестовий") }
        assertEquals("+380 97 555 66 77", client("Олег Тестовий")!!.str("phone"))

        // A lower-case query finds the capitalised name, and the demo client drops out of the
        // list.
        rule.onNodeWithText("Пошук клієнта…").performTextReplacement("олег")
        rule.await { rule.shows("Олег Тестовий") && !rule.shows("Ірина Коваль") }
        // The field is now found by the query it holds, because the typed text is what its node
        // reads.
        rule.onNodeWithText("олег").performTextReplacement("")
        // This is the status filter: "ТОВ Зоряне" is inside it, while the new client and "Ірина
        // Коваль" are outside it.
        click("Погоджено")
        rule.await { rule.shows("ТОВ Зоряне") && !rule.shows("Ірина Коваль") && !rule.shows("Олег Тестовий") }
        click("Всі")
        rule.waitForText("Олег Тестовий")
        click("Олег Тестовий")
        rule.waitForText("← До списку")
        // On the client card the same text is a status button, and after it the record reads
        // "agreed".
        click("Погоджено")
        rule.waitForText("чекаємо передоплату")
        assertEquals("agreed", client("Олег Тестовий")!!.str("status"))
        click("Оплачено")
        rule.await { client("Олег Тестовий")!!.str("pay") == "paid" }
        // Archiving closes the card and hides the client from the active list, while the record
        // stays with archived set to "true".
        click("🗄 В архів")
        rule.await { !rule.shows("← До списку") && !rule.shows("Олег Тестовий") }
        assertEquals("true", client("Олег Тестовий")!!.str("archived"))
        click("🗄 Архів")
        rule.waitForText("Олег Тестовий")
    }

    @Test
    fun aSecondClientWithTheSamePhoneIsAlertedAndMerged() {
        // Duplicates are matched on phoneTail, so the international form and the spaced local form
        // of the demo number count as the same phone.
        val tail = phoneTail("+380671112233")
        // Counts backend clients whose phone has that tail; it starts at 1, the demo client.
        fun sharing() = backend.clients().count { phoneTail(it.str("phone")) == tail }
        addClient("Друга Ірина", "067 111 22 33")
        rule.waitForText("З номером 067 111 22 33 вже є клієнт «Ірина Коваль»")
        // Saving despite the alert must create the second record, so the count reaches 2.
        click("Зберегти все одно")
        rule.await { sharing() == 2 && !rule.shows("Новий клієнт") }
        click("🔗 Дублі")
        rule.waitForText("Спільний номер")
        // After the merge no duplicates are listed, and only the demo client c1 keeps the number.
        click("Обʼєднати")
        rule.waitForText("Дублів не знайдено")
        assertEquals(1, sharing())
        assertEquals(listOf("c1"), backend.clients().filter { phoneTail(it.str("phone")) == tail }.map { it.str("id") })
    }

    @Test
    fun theFeedAndKanbanShowTheRowsAndAMoveChangesTheStatus() {
        click("Стрічка")
        // The feed's chips carry their counts in their labels; the demo data gives 2 and 1.
        rule.waitForText("Необроблені 2")
        click("Прострочені 1")
        rule.await { rule.shows("Богдан Савчук") && rule.shows("прострочено") && !rule.shows("Ірина Коваль") }
        click("Канбан")
        rule.waitForText("Новий · 1")
        click("Ірина Коваль")
        click("→ Погоджено")
        // The move from the kanban card both updates the record and brings the agreed column's
        // count to 2.
        rule.await { client("Ірина Коваль")!!.str("status") == "agreed" && rule.shows("Погоджено · 2") }
    }

    @Test
    fun aFeedRowsDealButtonOpensThatDeal() {
        click("Стрічка")
        click("Прострочені 1")
        click("🤝 угод: 1")
        // The demo's only deal, Bogdan's, opens in its form ("Угода", not "Нова угода").
        rule.await { rule.shows("Валовий прибуток") && rule.shows("Річний абонемент") && !rule.shows("Нова угода") }
    }

    @Test
    fun theActionsReportListsAStatusChangeAndOpensTheClient() {
        click("ТОВ Зоряне")
        rule.waitForText("← До списку")
        // The client starts as agreed, which is the "from" side of the report line checked below.
        click("Перемовини")
        rule.await { client("ТОВ Зоряне")!!.str("status") == "negotiation" }
        click("Ще")
        rule.openTile("Дії")
        click("Сьогодні")
        // The report counts the one status change made above.
        rule.waitForText("↔ 1 статуси")
        click("ТОВ Зоряне")
        rule.waitForText("Статус: Погоджено → Перемовини")
        click("Відкрити в CRM")
        // The card shows again and the report's button is gone, so the app left the report for the
        // CRM tab.
        rule.await { rule.shows("← До списку") && rule.shows("ТОВ Зоряне") && !rule.shows("Відкрити в CRM") }
    }

    @Test
    fun theWebCabinetOpensTheStandInsOneTimeLinkInTheBrowser() {
        click("Ще")
        rule.openTile("Веб-кабінет")
        click("🧠 Карта клієнтів")
        var intent: Intent? = null
        // The notification permission prompt may come first.
        rule.await {
            // nextStartedActivity hands out each started intent once and then null, so the
            // sequence drains them and keeps the first view intent, skipping any intent started
            // before it.
            intent = generateSequence { shadowOf(activity.get()).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW }
            intent != null
        }
        assertEquals(Intent.ACTION_VIEW, intent!!.action)
        // The backend must hold exactly one one-time token, and the opened address must carry that
        // same token and the crm tab.
        val token = backend.records["weblogin_tokens"]!!.single().str("token")
        assertEquals("${backend.baseUrl}weblogin.php?token=$token&tab=crm", intent!!.dataString)
    }
}
