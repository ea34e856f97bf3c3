/*
 * Opens the CRM card of client c1 from the CRM list as the admin. It checks notes, files, phones,
 * deals with payments, reminders, channel tabs, the AI status and messages sent on Viber. scrollTo
 * brings a node on the scrolling card into view while the clock briefly runs on its own. tap
 * either scrolls and clicks, or clicks the last matching node of a dialog. Each action is checked
 * both on screen and in the backend's records for c1.
 */
package systems.ellavel.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import backend.Backend
import backend.allPhones
import backend.clients
import backend.str
import java.io.ByteArrayInputStream
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** The CRM client card through MainActivity: Ірина Коваль's card, opened from the CRM list as the demo admin. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-mdpi")
class CrmCardTest {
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
        rule.onAllNodesWithText("CRM").onFirst().performClick()
        // The list is ready once the kanban switch and the client show and the overview is gone.
        rule.await { rule.shows("Канбан") && rule.shows("Ірина Коваль") && !rule.shows("Огляд") }
        rule.onAllNodesWithText("Ірина Коваль").onFirst().performClick()
        // The card counts as open once its main blocks show.
        rule.await { rule.shows("← До списку") && rule.shows("Прикріпити файл") && rule.shows("Manual") && rule.shows("Останній контакт") && rule.shows("Шлях клієнта") }
    }

    @After
    fun tearDown() { activity.pause().stop().destroy(); backend.stop() }

    /**
     * Reads the backend's client c1 afresh on each call.
     */
    private fun irina() = backend.clients().first { it.str("id") == "c1" }
    /**
     * Keeps digits only, so formatting does not matter: "+380 50 777 88 99" compares as
     * "380507778899".
     */
    private fun phones() = irina().allPhones().map { it.filter(Char::isDigit) }

    /** Scrolls the card to the node with [text]. */
    private fun scrollTo(text: String): SemanticsNodeInteraction {
        rule.waitForText(text)
        rule.mainClock.autoAdvance = true // the scroll is animated
        // The first scrollable node is taken to be the card.
        rule.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text))
        // Set back to false afterwards, not to whatever value it had before.
        rule.mainClock.autoAdvance = false
        return rule.onNodeWithText(text)
    }

    /** Taps [text] on the card, or the last node with [text], a dialog's button, when [inDialog]. */
    private fun tap(text: String, inDialog: Boolean = false) {
        // Dialog buttons are clicked where they are, without scrolling the card.
        if (inDialog) rule.waitForText(text).also { rule.onAllNodesWithText(text).onLast().performClick() }
        else scrollTo(text).performClick()
        rule.frame()
    }

    @Test
    fun aNoteIsAddedAndDeletedAndAnAttachedFileIsListed() {
        rule.onNodeWithText("Нотатка").performTextReplacement("Просить дзвонити після 18:00")
        tap("Додати нотатку")
        // The note counts as added once notes_log holds one entry and its text shows.
        rule.await { (irina()["notes_log"] as? JsonArray)?.size == 1 && rule.shows("Просить дзвонити після 18:00") }
        // The leading space is part of the delete mark's text.
        tap(" ✕")
        tap("Видалити", inDialog = true)
        rule.await { !rule.shows("Просить дзвонити після 18:00") && (irina()["notes_log"] as JsonArray).isEmpty() }

        val uri = Uri.parse("content://files/brief.txt")
        // Robolectric's content resolver will serve these bytes when the app opens this uri.
        shadowOf(activity.get().contentResolver).registerInputStream(uri, ByteArrayInputStream("бриф".toByteArray()))
        tap("📎 Прикріпити файл")
        // Started activities are pulled one by one until the GET_CONTENT picker. first throws if
        // no such intent was started.
        val picker = generateSequence { shadowOf(activity.get()).nextStartedActivityForResult }.first { it.intent.action == Intent.ACTION_GET_CONTENT }
        // The picker's answer carries the registered uri.
        shadowOf(activity.get()).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        rule.waitForText("brief.txt")
        // The file is stored on the client as its only entry, named brief.txt.
        assertEquals("brief.txt", ((irina()["files"] as JsonArray).single() as JsonObject).str("name"))
    }

    @Test
    fun aPhoneIsAddedAndDeleted() {
        assertFalse(rule.shows("🗑")) // a client's only number can't be deleted
        scrollTo("+ Додати телефон").performClick()
        rule.dialogFrames()
        rule.onNodeWithText("Телефон").performTextReplacement("+380 50 777 88 99")
        rule.dialogFrames()
        tap("Додати", inDialog = true)
        // The new number is appended after the existing one and shown in local format.
        rule.await { phones() == listOf("380671112233", "380507778899") && rule.shows("050 777 88 99") }

        // The last delete icon belongs to the number just added.
        rule.onAllNodesWithText("🗑").onLast().performClick()
        rule.waitForText("Видалити номер 050 777 88 99?")
        tap("Видалити", inDialog = true)
        // With one number left, the delete icon is gone again.
        rule.await { phones() == listOf("380671112233") && !rule.shows("050 777 88 99") && !rule.shows("🗑") }
    }

    @Test
    fun aDealAndAPaymentAreAddedInThePaneAndAReminderInItsBlock() {
        tap("+ Угода")
        rule.onNodeWithText("Сума угоди").performTextReplacement("8000")
        tap("💾 Створити угоду", inDialog = true)
        // Creating the deal opens the payment dialog for it.
        rule.waitForText("Сума оплати") // the payment dialog opens for the new deal
        rule.onNodeWithText("Сума оплати").performTextReplacement("3000")
        tap("Внести оплату", inDialog = true)
        rule.await { rule.shows("Оплату внесено") && rule.shows("Активна") }
        val deal = backend.records["deals"]!!.single { it.str("crm_id") == "c1" }
        assertEquals("Сайт-візитка", deal.str("title"))
        // The deal for c1 gets the title shown, and its payment amount is stored as "3000.0".
        assertEquals("3000.0", backend.records["payments"]!!.single { it.str("deal_id") == deal.str("id") }.str("amount"))

        val header = scrollTo("Нагадування").fetchSemanticsNode().boundsInRoot
        val buttons = rule.onAllNodes(hasClickAction())
        // The reminders add button is found by position: the first clickable node whose left edge
        // lies right of the header and whose vertical center lies within the header's height. For
        // example, a header spanning y 400..440 and ending at x 200 matches a button at x 210
        // centered at y 420. No match gives index -1, and the lookup fails.
        buttons[buttons.fetchSemanticsNodes().indexOfFirst { it.boundsInRoot.left >= header.right && it.boundsInRoot.center.y in header.top..header.bottom }].performClick()
        rule.waitForText("Нове нагадування")
        rule.onNodeWithText("Текст (необов'язково)").performTextReplacement("Уточнити правки")
        tap("Зберегти", inDialog = true)
        rule.await { !rule.shows("Нове нагадування") && rule.shows("Уточнити правки") }
        // The reminder is linked to c1.
        assertEquals("c1", backend.records["reminders"]!!.single { it.str("text") == "Уточнити правки" }.str("crm_id"))
    }

    @Test
    fun theChannelTabsShowViberAndTelegramAndTheAiStatusIsAccepted() {
        rule.waitForText("← Дякую, рахунок отримала") // Viber, the first tab
        scrollTo("🌐 Сайт")
        // Of the nodes with this label, the last one is tapped.
        rule.onAllNodesWithText("✈️ Telegram").onLast().performClick()
        rule.await { rule.shows("→ Макет у вкладенні") && !rule.shows("Дякую, рахунок отримала") }
        tap("Прийняти статус")
        // Accepting sets the client's status to "agreed" and hides the button.
        rule.await { irina().str("status") == "agreed" && !rule.shows("Прийняти статус") }
    }

    @Test
    fun aMessageSentOnTheViberChannelLandsInTheClientsThread() {
        rule.onNodeWithText("Текст повідомлення").performTextReplacement("Макет готовий, гляньте")
        tap("Надіслати")
        // A lambda, so each await reads the thread afresh. Matching on the phone's ending ignores
        // how its prefix is written.
        val thread = { backend.records["viber"]!!.single { it.str("phone").endsWith("671112233") } }
        rule.await { ((thread()["messages"] as JsonArray).last() as JsonObject).str("text") == "Макет готовий, гляньте" }
    }

    @Test
    fun aCardShowsItsOwnClientsReminders() {
        rule.waitForText("Надіслати макет")
        // The reminders of a card left meanwhile answer last and are dropped.
        rule.answerLate(backend, "reminders_list.php", { it.query["crm_id"] == "c2" }) {
            rule.onNodeWithText("← До списку").performClick()
            rule.await { rule.shows("Богдан Савчук") && !rule.shows("Прикріпити файл") }
            rule.onAllNodesWithText("Богдан Савчук").onFirst().performClick()
            rule.await { rule.shows("Прикріпити файл") }
            rule.onNodeWithText("← До списку").performClick()
            rule.await { rule.shows("Ірина Коваль") && !rule.shows("Прикріпити файл") }
            rule.onAllNodesWithText("Ірина Коваль").onFirst().performClick()
            rule.await { rule.shows("Прикріпити файл") && rule.shows("Надіслати макет") }
        }
        // A reminder that is not c1's must not show on its card.
        assertFalse(rule.shows("Уточнити оплату"))
    }
}
