/*
 * Opens the site chats tab as the admin on a 600 dp wide screen. It checks unread marks, reading
 * and replying, an AI reply variant, and renaming and commenting on a visitor. chat() reads a
 * chat's backend record by visitor id, and card() finds its clickable card in the list. Tests
 * check both sides after each action.
 */
package systems.ellavel.app

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import backend.Backend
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

/** The "Чати" tab through MainActivity, as the demo admin: Оксана (1 unread), a nameless visitor and Ірина Коваль. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w600dp-h960dp-port-mdpi")
class ChatsTest {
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
        // The label can appear more than once, so the first match is tapped.
        rule.onAllNodesWithText("Чати").onFirst().performClick()
        rule.await { rule.shows("Добрий день, скільки коштує лендінг?") && !rule.shows("Огляд") }
    }

    @After
    fun tearDown() { activity.pause().stop().destroy(); backend.stop() }

    /**
     * Reads the record afresh on each call, so awaits see backend changes. single fails when the
     * visitor id matches no record or more than one.
     */
    private fun chat(vid: String) = backend.records["sitechat"]!!.single { it.str("visitor_id") == vid }

    /**
     * The clickable card merges its texts, so hasText on it also sees the unread badge.
     */
    private fun card(name: String) = rule.onNode(hasText(name) and hasClickAction())

    @Test
    fun anOpenedChatIsReadAndTakesAReply() {
        // Only the first chat carries an unread count of 1.
        card("Оксана").assert(hasText("1"))
        card("Ірина Коваль").assert(!hasText("1"))
        card("Оксана").performClick()
        // The chat counts as open once the deal button shows and the list is gone.
        rule.await { rule.shows("в угоду") && !rule.shows("Ірина Коваль") }
        // Opening the chat sets its unread count to 0 in the backend.
        rule.await { chat("v1001").str("unread") == "0" }

        // The reply box is the only node that takes text here. onNode fails if there are more.
        rule.onNode(hasSetTextAction()).performTextReplacement("Від 8000 грн")
        rule.frame()
        rule.onNodeWithContentDescription("Надіслати").performClick()
        // The box is cleared at once; the text comes back as the thread's newest message.
        rule.waitForText("Від 8000 грн")
        val last = (chat("v1001")["messages"] as JsonArray).last() as JsonObject
        // The newest message is outgoing and carries the reply text.
        assertEquals(listOf("out", "Від 8000 грн"), listOf(last.str("direction"), last.str("text")))
    }

    @Test
    fun anAiVariantFillsTheReplyAndRenameAndCommentPersist() {
        // The visitor without a name is listed under the generic visitor label.
        card("Відвідувач").performClick()
        rule.await { rule.shows("в угоду") && !rule.shows("Оксана") }
        // The ✨ button lists variants. Picking one closes the list and puts the variant, quoting
        // the visitor's question, into the reply box.
        rule.onNodeWithText("✨").performClick()
        rule.waitForText("Коротко")
        rule.onNodeWithText("Дякуємо за запитання", substring = true).performClick()
        rule.await { !rule.shows("Коротко") }
        rule.onNode(hasSetTextAction()).assert(hasText("Добрий день! Дякуємо за запитання «Чи є у вас підтримка сайтів?»", substring = true))

        rule.onNodeWithContentDescription("Інфо про відвідувача").performClick()
        rule.waitForText("Про відвідувача")
        rule.onNodeWithText("Ім’я").performTextReplacement("Степан")
        rule.frame()
        rule.onNodeWithText("Зберегти ім’я").performClick()
        // Saving disables the form until the app has the answer.
        rule.await { chat("v1002").str("name") == "Степан" && rule.onAllNodes(hasText("Моя інфа") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Моя інфа").performTextReplacement("Хоче підтримку")
        rule.frame()
        rule.onNodeWithText("Зберегти").performClick()
        // The comment is stored on the chat's record.
        rule.await { chat("v1002").str("comment") == "Хоче підтримку" }

        rule.onNodeWithContentDescription("Назад").performClick()
        // Back in the list, the card shows the new name and the comment.
        rule.await { rule.shows("Степан") && rule.shows("Хоче підтримку") && !rule.shows("в угоду") }
    }
}
