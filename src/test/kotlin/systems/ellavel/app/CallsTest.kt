/*
 * Opens the calls screen through MainActivity as the admin. It checks the KPI figures, the missed
 * filter, the current-call line, a transcript sent to a client's notes, and a CRM client created
 * from a call. setUp leaves the list loaded, and each test then reads the screen and the backend's
 * clients.
 */
package systems.ellavel.app

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import backend.Backend
import backend.clientByPhone
import backend.clients
import backend.str
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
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

/** The calls through MainActivity, signed in as the demo admin, on the data file's calls. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-mdpi")
class CallsTest {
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
        rule.openTile("Дзвінки")
        // The list counts as loaded once the search field and a known client show and the
        // recent-calls text is gone.
        rule.await { rule.shows("Телефон або імʼя…") && rule.shows("Ірина Коваль") && !rule.shows("Останні дзвінки") }
    }

    @After
    fun tearDown() { activity.pause().stop().destroy(); backend.stop() }

    /** The figure shown just before [label], as KPI cards show them. */
    private fun figure(label: String) = rule.textsOnScreen().let { it.getOrNull(it.indexOf(label) - 1) }

    /** Clicks through the semantics action: the sheet's lower buttons may lie below the window. */
    private fun press(text: String) = rule.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)

    @Test
    fun theListShowsTheCallsWithTheirKpisTheMissedOnesAndTheCurrentCall() {
        // Each figure is the text just before its label. A label at index 5 gives the text at
        // index 4. A missing label gives indexOf -1 and index -2, which getOrNull turns into null.
        // The expected figures are 3 calls, 2 answered, 1 missed and 2 minutes.
        assertEquals(listOf("3", "2", "1", "2"), listOf("Усього", "Прийнято", "Пропущено", "Хвилин").map(::figure))
        // The unknown caller's number and a named client are listed, while the number on the line
        // right now is not.
        assertTrue(rule.shows("093 123 45 67") && rule.shows("Богдан Савчук") && !rule.shows("066 111 22 44"))
        rule.onNodeWithText("Пропущені").performClick()
        // The missed filter leaves only the unknown number.
        rule.await { rule.shows("093 123 45 67") && !rule.shows("Ірина Коваль") && !rule.shows("Богдан Савчук") }
        rule.onNodeWithContentDescription("Поточний дзвінок").performClick()
        // The current call shows its number with the extension.
        rule.waitForText("Зараз на лінії: +380661112244 · внутр. 101")
    }

    @Test
    fun aTranscriptIsShownAndGoesToTheClientsNotes() {
        rule.onNodeWithText("🎙 Розшифровка").performClick()
        // Opening the transcript shows its text and the button that sends it to notes.
        rule.await { rule.shows("Хочу уточнити строки по сайту-візитці.") && rule.shows("📝 В нотатки") }
        press("📝 В нотатки")
        rule.waitForText("Нотатка до картки")
        press("Додати в нотатки")
        rule.waitForText("Додано в нотатки картки")
        val notes = backend.clients().first { it.str("name") == "Ірина Коваль" }["notes_log"] as JsonArray
        // The note lands in the client's notes_log as its only entry, with the speaker label
        // before the line.
        assertTrue((notes.single() as JsonObject).str("text").contains("Спікер 2: Хочу уточнити строки по сайту-візитці."))
    }

    @Test
    fun aCallFromAnUnknownNumberCreatesACrmClientAndOpensIt() {
        rule.onAllNodesWithText("→ CRM")[0].performClick() // the newest call, a missed one from an unknown number
        rule.await { rule.shows("← До списку") && !rule.shows("Телефон або імʼя…") }
        // The client made from the call is found by the full international number and records
        // "call" as its source.
        assertEquals("call", backend.clientByPhone("+380931234567")!!.str("source"))
    }
}
