package systems.ellavel.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import backend.Backend
import backend.str
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** Team chat through MainActivity, signed in as the demo admin; the demo data holds a room message and a DM from the manager. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-mdpi")
class TeamChatTest {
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
        rule.openTile("Чат команди")
        rule.waitForText("Доброго ранку, команда!")
    }

    @After
    fun tearDown() { activity.pause().stop().destroy(); backend.stop() }

    private fun chat() = backend.records["team_chat"].orEmpty()

    /**
     * This needs exactly one text field on screen. The frame lets the typed text reach state
     * before the button reads it.
     */
    private fun typeAndPress(text: String, button: String) {
        rule.onNode(hasSetTextAction()).performTextReplacement(text)
        rule.frame()
        rule.onNodeWithContentDescription(button).performClick()
    }

    @Test
    fun aMessageSentToTheRoomShowsAndItsEditIsStored() {
        typeAndPress("Нарада о 10:00", "Надіслати")
        rule.waitForText("Нарада о 10:00")
        // The empty to_id marks a room message; from_id is the signed-in login.
        assertEquals(listOf("admin", "", "Нарада о 10:00"), chat().last().let { listOf(it.str("from_id"), it.str("to_id"), it.str("text")) })

        // From here the clock keeps advancing on its own for the rest of the test.
        rule.mainClock.autoAdvance = true // the long press is timed by the clock
        rule.onNodeWithText("Нарада о 10:00").performTouchInput { longClick() }
        rule.waitForText("Редагувати")
        rule.onNodeWithText("Редагувати").performClick()
        rule.waitForText("Редагування")
        typeAndPress("Нарада о 11:00", "Зберегти")
        rule.waitForText("змінено")
        assertTrue(rule.shows("Нарада о 11:00") && !rule.shows("Нарада о 10:00"))
        // The newest stored message now holds the edited text.
        assertEquals("Нарада о 11:00", chat().last().str("text"))
    }

    @Test
    fun aDirectMessageIsUnreadUntilItsRoomIsOpened() {
        // The entry shows the sender's name, two spaces and the unread count.
        rule.waitForText("Марко Менеджер  (1)")
        // The room message tc1 is already read by admin before anything is opened, so only the DM
        // is unread.
        assertTrue("admin" in chat().first { it.str("id") == "tc1" }["read_by"].toString())
        rule.onNodeWithText("Марко Менеджер  (1)", substring = true).performClick()
        rule.waitForText("Олено, глянь заявку Коваля")
        rule.await { !rule.shows("(1)") }
        assertTrue("admin" in chat().first { it.str("id") == "tc2" }["read_by"].toString())
    }
}
