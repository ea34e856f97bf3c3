/*
 * Exercises the leads screen on the seeded lead whose stored phone is +380501234567; the screen
 * shows that phone as 050 123 45 67. setUp waits until the search field and that phone are shown
 * and the Огляд text is gone, so the list has replaced the home screen. One test runs in a wide
 * landscape configuration: it checks the table's columns, then records a call mark, a temperature
 * and a comment and reads them back from the leads records. The other test sends the lead to the
 * CRM and looks up the new client by phone.
 */
package systems.ellavel.app

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import backend.Backend
import backend.clientByPhone
import backend.long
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

/** The leads through MainActivity, signed in as the demo admin, on the data file's lead. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-mdpi")
class LeadsTest {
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
        rule.openTile("Заявки")
        rule.await { rule.shows("Пошук") && rule.shows("050 123 45 67") && !rule.shows("Огляд") }
    }

    @After
    fun tearDown() { activity.pause().stop().destroy(); backend.stop() }

    /**
     * Finds the lead by its stored international phone; !! and single fail the test if the leads
     * list is missing or holds that phone other than once.
     */
    private fun lead() = backend.records["leads"]!!.single { it.str("phone") == "+380501234567" }

    /** Clicks through the semantics action: the sheet's lower buttons may lie below the window. */
    private fun press(text: String) {
        rule.waitForText(text)
        // Requiring a click action as well as the text skips labels that only display the same
        // words, such as a column header.
        rule.onNode(hasText(text) and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        rule.frame()
    }

    @Test
    @Config(qualifiers = "w960dp-h700dp-land-mdpi")
    fun theTableShowsTheLeadWhoseContactMarkCommentAndTemperaturePersist() {
        assertTrue(rule.shows("Температура") && rule.shows("Ірина") && rule.shows("12.12.2026 11:40") && rule.shows("Viber"))
        rule.onNodeWithText("050 123 45 67").performClick()
        press("Зателефонував")
        // The prefix ✅ Зв is enough to show that the contact mark appeared, whatever text follows
        // it.
        rule.waitForText("✅ Зв")
        press("warm")
        rule.onNode(hasText("Коментар") and hasSetTextAction()).performTextReplacement("Передзвонити в понеділок")
        rule.frame()
        press("Зберегти")
        rule.await { lead().str("comment") == "Передзвонити в понеділок" && rule.shows("🌤 Теплий") }
        // contact_by holds the signed-in admin's display name, Олена Адмін, rather than the login
        // admin.
        assertEquals(listOf("warm", "Олена Адмін"), listOf("temp", "contact_by").map { lead().str(it) })
        // Only the presence of contact_at is checked, because its exact value depends on the
        // clock.
        assertTrue(lead().long("contact_at") > 0)
    }

    @Test
    fun aLeadGoesToCrmAsANewClientAndCrmOpens() {
        // substring = true lets the phone match inside a longer text node of the portrait list.
        rule.onNodeWithText("050 123 45 67", substring = true).performClick()
        press("Додати до CRM")
        rule.await { rule.shows("Канбан") && !rule.shows("Додати до CRM") }
        // The new client takes the lead's name, and the source is stored in lower case as viber.
        assertEquals(listOf("Ірина", "viber"), listOf("name", "source").map { backend.clientByPhone("+380501234567")!!.str(it) })
    }
}
