/*
 * Drives MainActivity's invoices screen under Robolectric against the Backend started in setUp,
 * and the test reads that backend's records directly to check what was stored. setUp signs in,
 * opens the Рахунки tile and waits for the empty-list text, so the test starts with no invoice.
 * The single test first creates an invoice with two items. It then records a partial payment, a
 * full payment and a reset, and after each step it checks both the text on screen and the stored
 * status and amounts.
 */
package systems.ellavel.app

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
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

/** The invoices through MainActivity, signed in as the demo admin; the data file holds none. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-mdpi")
class InvoicesTest {
    /**
     * Built empty because Robolectric launches the activity itself in setUp; the rule only
     * supplies the Compose test API.
     */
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
        rule.openTile("Рахунки")
        rule.waitForText("Рахунків ще немає")
    }

    @After
    fun tearDown() { activity.pause().stop().destroy(); backend.stop() }

    /**
     * single() fails the test unless exactly one invoice is stored, so it also checks that saving
     * created one record; orEmpty treats an absent invoices list as empty.
     */
    private fun invoice() = backend.records["invoices"].orEmpty().single()

    /** Types [text] into the [index]th field labelled [label] of the editor. */
    private fun type(label: String, text: String, index: Int = 0) {
        // The index picks among fields that share a label, such as the Позиція and Ціна fields of
        // the two item rows; performTextReplacement overwrites whatever the field held.
        rule.onAllNodesWithText(label)[index].performTextReplacement(text)
        rule.frame()
    }

    /** Clicks through the semantics action: the sheet's lower buttons may lie below the window. */
    private fun press(text: String) = rule.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)

    @Test
    fun anInvoiceWithTwoItemsIsPaidInPartThenInFullAndReset() {
        rule.onNodeWithText("+ Рахунок").performClick()
        rule.waitForText("Новий рахунок")
        type("Покупець", "ТОВ Ромашка")
        press("+ позиція")
        rule.frame()
        press("+ позиція")
        rule.frame()
        type("Позиція", "Стрижка", 0)
        type("К-сть", "2", 0)
        type("Ціна", "300", 0)
        type("Позиція", "Фарбування", 1)
        type("Ціна", "900", 1)
        // The first item gives 2 × 300 = 600 and the second adds 900, which makes 1500; the second
        // row's quantity is never typed, so the total counts it as 1.
        rule.waitForText("Разом: 1500 грн")
        press("Зберегти")
        rule.await { !rule.shows("Новий рахунок") && rule.shows("1500 грн · сплачено 0 грн") && rule.shows("Не оплачено") }
        // The number starts at 1 because the list was empty, and total reads back as 1500.0
        // through str.
        assertEquals(listOf("1", "1500.0", "unpaid"), listOf("number", "total", "status").map { invoice().str(it) })

        rule.onNodeWithText("ТОВ Ромашка").performClick()
        rule.waitForText("Рахунок №1")
        // A payment of 500 against a total of 1500 leaves the invoice partly paid.
        type("Сума оплати", "500")
        press("Оплатити")
        rule.await { rule.shows("Сплачено 500 грн з 1500 грн") && rule.shows("Частково") }
        assertEquals("partial", invoice().str("status"))

        // Повністю pays the remainder, so paid_amount reaches the full 1500.0 and the status
        // becomes paid.
        press("Повністю")
        rule.await { rule.shows("Сплачено 1500 грн з 1500 грн") && rule.shows("Оплачено") }
        assertEquals(listOf("paid", "1500.0"), listOf("status", "paid_amount").map { invoice().str(it) })

        // Скинути clears the payments: paid_amount returns to 0.0 and the status to unpaid, while
        // the total stays 1500.
        press("Скинути")
        rule.await { rule.shows("Сплачено 0 грн з 1500 грн") && rule.shows("Не оплачено") }
        assertEquals(listOf("unpaid", "0.0"), listOf("status", "paid_amount").map { invoice().str(it) })
    }
}
