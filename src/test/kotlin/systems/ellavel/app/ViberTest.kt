package systems.ellavel.app

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import backend.Backend
import backend.clientByPhone
import backend.str
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The Viber tab through MainActivity, as the demo admin: Ірина (2 unread), Павло (1), Ірина Коваль (a CRM client, read). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-mdpi")
class ViberTest {
    /**
     * An empty rule attaches to the activity that setUp builds.
     */
    @get:Rule
    val rule = createEmptyComposeRule()
    private lateinit var backend: Backend
    private lateinit var activity: ActivityController<MainActivity>

    @Before
    fun setUp() {
        // The server must be up before the activity starts, so the app's first requests reach it.
        backend = startStandIn()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        rule.logIn("admin", "admin123")
        rule.waitForText("Огляд")
        // "Viber" matches more than one node at this point, so the first match is clicked.
        rule.onAllNodesWithText("Viber").onFirst().performClick()
        // The dashboard counts the same threads: wait for it to go and the inbox to load.
        rule.await { rule.shows("Чи робите ви інтернет-магазини?") && !rule.shows("Огляд") }
    }

    @After
    fun tearDown() { activity.pause().stop().destroy(); backend.stop() }

    /**
     * `single` throws unless exactly one stored thread has this phone, so a duplicate or a missing
     * thread fails the test right here.
     */
    private fun thread(phone: String) = backend.records["viber"]!!.single { it.str("phone") == phone }

    /**
     * Requiring a click action matches the clickable inbox row, not other nodes that merely
     * contain the name, such as search results.
     */
    private fun card(name: String) = rule.onNode(hasText(name) and hasClickAction())

    @Test
    fun theInboxShowsUnreadSearchesByDigitsAndArchives() {
        // The row's text must include its unread count: 2 for Ірина and 1 for Павло.
        card("Ірина").assert(hasText("2"))
        card("Павло").assert(hasText("1"))
        // The query has a space in it, yet it must still match Павло's number 380939876543, since
        // the test expects Павло to appear.
        rule.onNodeWithText("Пошук: імʼя або номер").performTextReplacement("939 87")
        rule.await { rule.shows("Павло") && !rule.shows("Ірина") }
        // The field now holds the query, so it is found by that text. Emptying it must bring the
        // full list back.
        rule.onNodeWithText("939 87").performTextReplacement("")
        rule.waitForText("Ірина Коваль")

        // A swipe to the left slides the row open on its archive action.
        card("Павло").performTouchInput { down(centerRight); repeat(10) { moveBy(Offset(-20f, 0f)) }; up() }
        // The archive action only counts once it can be clicked, which means the row has slid open
        // far enough.
        val archive = hasContentDescription("В архів") and hasClickAction()
        rule.await { rule.onAllNodes(archive).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(archive).performClick()
        // The archived row leaves the inbox, and the archive entry shows a count of 1.
        rule.await { !rule.shows("Павло") && rule.shows("Архів (1)") }
        rule.await { thread("380939876543").str("archived") == "true" } // the row is ticked before the server confirms
        // Inside the archive only the archived thread is listed.
        rule.onNodeWithText("Архів (1)").performClick()
        rule.await { rule.shows("Павло") && !rule.shows("Ірина") }
    }

    @Test
    fun anOpenedThreadIsReadSignsTheClientAndTakesAReply() {
        card("Ірина").performClick()
        // The thread has opened once its message shows and the inbox rows are gone.
        rule.await { rule.shows("Можна сьогодні зателефонувати?") && !rule.shows("Павло") }
        // Opening the thread must set its stored unread count to "0".
        rule.await { thread("380501234567").str("unread") == "0" }

        rule.onNodeWithText("Підписати").performClick()
        rule.waitForText("Імʼя клієнта")
        rule.onNodeWithText("Імʼя клієнта").performTextReplacement("Ірина Мельник")
        // A frame is run so the typed name is in place before "Зберегти" is clicked.
        rule.frame()
        rule.onNodeWithText("Зберегти").performClick()
        // "Підписати" disappears once the thread is linked to a client.
        rule.await { !rule.shows("Підписати") }
        val client = backend.clientByPhone("380501234567")!!
        // The new client must carry the typed name and "viber" as its source.
        assertEquals(listOf("Ірина Мельник", "viber"), listOf(client.str("name"), client.str("source")))

        rule.onNodeWithText("Відповідь").performTextReplacement("Так, о 15:00")
        // A frame is run so the reply text is in place before sending.
        rule.frame()
        rule.onNodeWithContentDescription("Надіслати").performClick()
        rule.await { rule.shows("Так, о 15:00") }
        // The sent reply must be stored as the thread's last message, with direction "out".
        val last = (thread("380501234567")["messages"] as JsonArray).last() as JsonObject
        assertEquals(listOf("out", "Так, о 15:00"), listOf(last.str("direction"), last.str("text")))
    }

    @Test
    fun aReplyAndAReminderSavedOnTheCardAreCountedInTheActionsReport() {
        // Ірина Коваль is already a CRM client, so her thread leads to a client card.
        card("Ірина Коваль").performClick()
        rule.await { rule.shows("Відповідь") && !rule.shows("Павло") }
        rule.onNodeWithText("Відповідь").performTextReplacement("Макет готовий")
        rule.frame()
        rule.onNodeWithContentDescription("Надіслати").performClick()
        rule.waitForText("Макет готовий") // the box is cleared at once; the text comes back in the thread

        // The thread's "CRM" opens the client's card; the button beside its reminders' header adds one.
        rule.onAllNodes(hasText("CRM") and hasClickAction()).onLast().performClick()
        // The card's blocks load in any order: the scroll runs with the clock, so no spinner may remain.
        rule.await {
            // Each label stands for one block of the card. The scroll below must not start until
            // every block has loaded and no indeterminate spinner is left.
            rule.shows("← До списку") && rule.shows("Прикріпити файл") && rule.shows("Manual") && rule.shows("Останній контакт") &&
                rule.shows("Шлях клієнта") && rule.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty()
        }
        rule.mainClock.autoAdvance = true // the scroll is animated
        // Scrolls the first scrollable node until the reminders header is on screen.
        rule.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText("Нагадування"))
        // The clock is held again so the following steps run frame by frame.
        rule.mainClock.autoAdvance = false
        // The header's bounds are used to find the button that sits beside it.
        val header = rule.onNodeWithText("Нагадування").fetchSemanticsNode().boundsInRoot
        val buttons = rule.onAllNodes(hasClickAction())
        // The target is the first clickable node that starts right of the header's right edge and
        // whose vertical centre falls within the header's top and bottom. If no node fits,
        // `indexOfFirst` returns -1 and the lookup fails.
        buttons[buttons.fetchSemanticsNodes().indexOfFirst { it.boundsInRoot.left >= header.right && it.boundsInRoot.center.y in header.top..header.bottom }].performClick()
        // Frames are run so the dialog is composed before its field is looked up.
        rule.dialogFrames()
        rule.onNodeWithText("Текст (необов'язково)").performTextReplacement("Уточнити правки")
        rule.dialogFrames()
        // Among several "Зберегти" nodes, the last match is clicked as the dialog's save button.
        rule.onAllNodesWithText("Зберегти").onLast().performClick()
        // The dialog is laid out anew while it saves: its frames run until it closes.
        repeat(200) { if (ShadowDialog.getLatestDialog().isShowing) { rule.dialogFrames(); Thread.sleep(50) } }
        // The reminder's text must then show on the card.
        rule.await { rule.shows("Уточнити правки") }

        rule.openTile("Дії")
        // The report must count the reply as one message and the reminder as one scheduled item.
        rule.await { rule.shows("💬 1 повідомл.") && rule.shows("📅 1 заплановано") }
    }
}
