/*
 * Walks one deal through MainActivity against the test backend: created from a CRM client, paid in
 * part, then its payment and the deal itself deleted. Each step is checked twice, on screen
 * through the summary texts and in the backend's deals and payments records. press waits for its
 * text and fires the click action of the clickable node, and figure tests whether any node reads a
 * text exactly.
 */
package systems.ellavel.app

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import backend.Backend
import backend.str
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

/** The deals through MainActivity, signed in as the demo admin; the demo deal lies in a past month. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-mdpi")
class DealsTest {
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
    }

    @After
    fun tearDown() { activity.pause().stop().destroy(); backend.stop() }

    /**
     * Finds the deal by title; single throws if there is none or more than one, so this also
     * checks that saving made exactly one.
     */
    private fun deal() = backend.records["deals"].orEmpty().single { it.str("title") == "Курс масажу" }

    /** Clicks the button through the semantics action: a sheet's lower buttons may lie below the window. */
    private fun press(text: String) {
        rule.waitForText(text)
        rule.onNode(hasText(text) and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        rule.frame()
    }

    /** A summary figure is a text of its own. */
    private fun figure(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun aDealMadeFromACrmClientIsPaidThenItsPaymentAndItselfAreDeleted() {
        rule.onAllNodesWithText("CRM").onFirst().performClick()
        rule.await { rule.shows("Канбан") && rule.shows("Ірина Коваль") && !rule.shows("Огляд") }
        rule.onAllNodesWithText("Ірина Коваль").onFirst().performClick()
        // The deal button on the client card opens the new-deal form with the client already set,
        // as the crm_id and client_name checked below show.
        press("🤝 Угода")
        rule.await { rule.shows("Нова угода") && !rule.shows("← До списку") && !rule.shows("Огляд") }
        rule.onNodeWithText("Назва").performTextReplacement("Курс масажу")
        rule.onNodeWithText("Сума угоди").performTextReplacement("8000")
        rule.frame()
        press("Зберегти")
        rule.await { !rule.shows("Нова угода") && rule.shows("8000 грн · сплачено 0 грн") && figure("8000 грн") && figure("0 грн") }
        // The amount is stored as a double, so 8000 reads back as "8000.0".
        assertEquals(listOf("c1", "Ірина Коваль", "8000.0"), listOf("crm_id", "client_name", "amount").map { deal().str(it) })

        press("Оплата")
        rule.onNodeWithText("Сума оплати").performTextReplacement("3000")
        rule.frame()
        press("Додати оплату")
        // 8000 − 3000 leaves 5000, and with its first payment the deal shows "Активна" instead of
        // "Потенційна".
        rule.await { rule.shows("сплачено 3000 грн · залишок 5000 грн") && rule.shows("Активна") && figure("3000 грн") && figure("5000 грн") }
        assertEquals(3000.0, backend.records["payments"]!!.single { it.str("deal_id") == deal().str("id") }.str("amount").toDouble(), 0.0)

        // "✕" removes the payment row, and "Видалити" confirms it.
        press("✕")
        press("Видалити")
        rule.await { rule.shows("8000 грн · сплачено 0 грн") && rule.shows("Потенційна") }
        // Only the demo payment p1 is left, so just the new payment was removed.
        assertEquals(listOf("p1"), backend.records["payments"]!!.map { it.str("id") })

        press("Видалити угоду")
        press("Видалити")
        rule.await { !rule.shows("Курс масажу") }
        // Only the demo deal d1 is left.
        assertEquals(listOf("d1"), backend.records["deals"]!!.map { it.str("id") })
    }
}
