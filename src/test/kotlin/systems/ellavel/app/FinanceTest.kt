/*
 * Tests finance records and their categories through MainActivity against the test backend,
 * checking the totals on screen and the finance and finance_categories records behind them. setUp
 * signs in, opens the finance tile and waits for a demo record; because the demo records lie
 * before today, picking today starts from an empty list. press waits for a clickable match and
 * fires its click action, pickCategory opens the category menu, and add types an amount and saves
 * the open form. The last test holds back one month's answer to check that a late reply does not
 * replace the month chosen last.
 */
package systems.ellavel.app

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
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
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ActivityController
import systems.ellavel.app.ui.DealsViewModel

/** The finance records and categories through MainActivity, signed in as the demo admin; the demo records lie before today. */
@Config(qualifiers = "w411dp-h891dp-port-mdpi")
@RunWith(RobolectricTestRunner::class)
class FinanceTest {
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
        rule.openTile("Фінанси")
        rule.await { rule.shows("Оренда кабінету") && !rule.shows("Огляд") }
    }

    @After
    fun tearDown() { activity.pause().stop().destroy(); backend.stop() }

    /** Clicks the first clickable node with [text] through its semantics action, once there is one. */
    private fun press(text: String, node: SemanticsMatcher = hasText(text) and hasClickAction()) {
        rule.await { rule.onAllNodes(node).fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodes(node).onFirst().performSemanticsAction(SemanticsActions.OnClick)
        rule.frame()
    }

    /** Opens the category field's menu with a tap and picks [name]. */
    private fun pickCategory(name: String) {
        // A real tap opens the menu, and the choice inside it goes through press.
        rule.onNode(hasText("Категорія") and hasClickAction()).performClick()
        rule.frame()
        press(name)
    }

    /**
     * The match is on the exact text, so a total is not confused with a signed row amount such as
     * "−1200 грн".
     */
    private fun figure(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * Expense category names, in the order the backend stores them.
     */
    private fun expenseCategories() = backend.records["finance_categories"]!!.filter { it.str("type") == "expense" }.map { it.str("name") }

    private fun add(amount: String) {
        rule.onNodeWithText("Сума").performTextReplacement(amount)
        rule.frame()
        press("Зберегти")
    }

    @Test
    fun anIncomeAndAnExpenseInANewCategoryMakeTodaysTotalsAndTheDeletedExpenseLeavesThem() {
        // Today holds no demo records, so the totals below come only from what this test adds.
        press("Сьогодні")
        rule.waitForText("Записів за період немає")
        press("+ Запис")
        press("Витрата")
        press("+ Категорія")
        rule.onNodeWithText("Назва категорії").performTextReplacement("Таксі")
        rule.frame()
        // The category added here is the one the expense saved next lands in, as the record check
        // below shows.
        press("Додати")
        rule.await { !rule.shows("Нова категорія") && rule.shows("Таксі") }
        add("1200")
        rule.await { rule.shows("−1200 грн") && figure("1200 грн") }
        // The new category comes after the two demo expense categories.
        assertEquals(listOf("Оренда", "Реклама", "Таксі"), expenseCategories())
        val expense = backend.records["finance"]!!.single { it.str("category") == "Таксі" }
        // Type and amount come back as strings, with the amount as a double.
        assertEquals(listOf("expense", "1200.0"), listOf(expense.str("type"), expense.str("amount")))

        press("+ Запис")
        pickCategory("Послуги")
        add("5000")
        // With 5000 in and 1200 out, the net figure reads 5000 − 1200 = 3800 грн.
        rule.await { rule.shows("+5000 грн") && figure("5000 грн") && figure("3800 грн") }

        // Several rows have a "✕"; the sibling match picks the one on the expense row.
        press("✕", hasText("✕") and hasClickAction() and hasAnySibling(hasText("−1200 грн")))
        press("Видалити запис")
        // With the expense gone, expenses read 0 грн and exactly two nodes read "5000 грн",
        // because income and net now agree at 5000 − 0.
        rule.await { !rule.shows("−1200 грн") && figure("0 грн") && rule.onAllNodesWithText("5000 грн").fetchSemanticsNodes().size == 2 }
        assertEquals(listOf("Послуги"), backend.records["finance"]!!.filter { it.str("amount") == "5000.0" }.map { it.str("category") })
        assertEquals(null, backend.records["finance"]!!.firstOrNull { it.str("category") == "Таксі" })
    }

    @Test
    fun aRenamedCategoryRelabelsItsRecordsAndADeletedOneIsGone() {
        press("+ Запис")
        press("Витрата")
        pickCategory("Оренда")
        press("Перейменувати")
        rule.onNodeWithText("Назва категорії").performTextReplacement("Оренда офісу")
        rule.frame()
        press("Готово")
        // The renamed category keeps its place ahead of "Реклама".
        rule.await { rule.shows("Оренда офісу") && expenseCategories() == listOf("Оренда офісу", "Реклама") }
        // The demo record f2 was filed under the old name and now carries the new one.
        assertEquals("Оренда офісу", backend.records["finance"]!!.single { it.str("id") == "f2" }.str("category"))

        // "Видалити" starts the removal and the next press confirms it; afterwards only "Реклама"
        // is left among the expense categories.
        press("Видалити")
        press("Видалити категорію")
        rule.await { !rule.shows("Видалити категорію") && !rule.shows("Перейменувати") }
        assertEquals(listOf("Реклама"), expenseCategories())
    }

    @Test
    fun theDashboardShowsTheDealsOfTheMonthLastChosen() {
        // The month left meanwhile answers last; its empty list of deals is dropped.
        rule.answerLate(backend, "deals_list.php", { it.query["month"] == "2026-11" }) {
            // The presses move the month selector so that the held-back month is requested and
            // then left; only that month's request is delayed.
            press(DealsViewModel.monthOptions()[1].second)
            press("Листопад 2026")
            press("Листопад 2026")
            press("Жовтень 2026")
            rule.waitForText("Річний абонемент")
        }
        // The deal of the month chosen last stays on screen, so the late, empty answer was not
        // applied.
        assertTrue(rule.shows("Річний абонемент"))
    }
}
