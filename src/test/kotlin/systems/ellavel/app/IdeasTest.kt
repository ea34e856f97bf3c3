/*
 * Tests the ideas board through MainActivity against the test backend: creating, voting on and
 * changing the status of an idea, turning one into a task and deleting another. setUp signs in,
 * opens the ideas tile and waits for the demo idea i1. kpis reads the four summary figures by
 * their labels in screen order, and onCard finds a control inside one idea's card, so same-named
 * buttons on other cards are not hit.
 */
package systems.ellavel.app

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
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

/** The ideas board through MainActivity, signed in as the demo admin (i1 new with 2 votes, i2 approved with 5). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-mdpi")
class IdeasTest {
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
        rule.openTile("Ідеї")
        rule.waitForText("Чат-бот для сайту")
    }

    @After
    fun tearDown() { activity.pause().stop().destroy(); backend.stop() }

    private fun idea(title: String) = backend.records["ideas"].orEmpty().firstOrNull { it.str("title") == title }

    /** The KPI figures: total, approved, done, votes. */
    private fun kpis() = rule.textsOnScreen().let { t -> listOf("Всього", "Схвалено", "Реалізовано", "Голосів").map { t[t.indexOf(it) - 1] } }

    /** Clicks the control with [text] or [description] on the card of [title]. */
    private fun onCard(title: String, text: String? = null, description: String? = null) = rule.onNode(
        (if (text != null) hasText(text) else hasContentDescription(description!!)) and hasAnyAncestor(hasAnyChild(hasText(title))),
        useUnmergedTree = true,
    ).performClick()

    @Test
    fun aNewIdeaIsVotedForAndFilteredByItsStatus() {
        // Two ideas, one approved, none done, and 2 + 5 = 7 votes.
        assertEquals(listOf("2", "1", "0", "7"), kpis())
        rule.onNodeWithContentDescription("Нова ідея").performClick()
        rule.waitForText("Назва *")
        rule.onNodeWithText("Назва *").performTextReplacement("Розсилка у Viber")
        rule.frame()
        rule.onNodeWithText("Зберегти").performClick()
        rule.await { !rule.shows("Назва *") && rule.shows("Розсилка у Viber") }
        // The author comes from the signed-in admin, not from the form.
        assertEquals("Олена Адмін", idea("Розсилка у Viber")!!.str("author"))

        // The search leaves the one card, whose buttons then lie on the screen.
        rule.onNodeWithText("Пошук ідей").performTextReplacement("viber")
        rule.await { !rule.shows("Чат-бот для сайту") }
        onCard("Розсилка у Viber", description = "Голос")
        rule.await { idea("Розсилка у Viber")!!.str("votes") == "1" }
        onCard("Розсилка у Viber", text = "Реалізовано")
        rule.await { idea("Розсилка у Viber")!!.str("status") == "done" }
        // The new idea adds one to the total, one to done and its single vote to the votes: 3, 1,
        // 1, 8.
        rule.await { kpis() == listOf("3", "1", "1", "8") }
        rule.onNodeWithText("viber").performTextReplacement("")
        // The done filter leaves only the new idea.
        rule.onNodeWithText("Виконані").performClick()
        rule.await { rule.shows("Розсилка у Viber") && !rule.shows("Чат-бот для сайту") && !rule.shows("Знижка на другий візит") }
    }

    @Test
    fun anIdeaTurnedIntoATaskIsMovedAndDeleteRemovesIt() {
        onCard("Чат-бот для сайту", text = "→ Завдання")
        rule.await { idea("Чат-бот для сайту")!!.str("status") == "moved" }
        val task = backend.records["tasks"]!!.single { it.str("idea_id") == "i1" }
        assertEquals(listOf("Чат-бот для сайту", "todo"), listOf(task.str("title"), task.str("status")))
        rule.waitForText("Перенесено")

        onCard("Знижка на другий візит", text = "Видалити")
        rule.waitForText("Видалити ідею?")
        // Both the card and the confirmation have a "Видалити" node, and the last match is the one
        // pressed.
        rule.onAllNodesWithText("Видалити").onLast().performClick()
        rule.await { !rule.shows("Знижка на другий візит") }
        assertEquals(null, idea("Знижка на другий візит"))
    }
}
