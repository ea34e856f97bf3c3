package systems.ellavel.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import backend.Backend
import backend.str
import java.io.ByteArrayInputStream
import java.time.LocalDate
import java.util.Base64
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

/** The tasks tab through MainActivity, signed in as the demo admin (tasks t1 in work and overdue, t2 to-do, low). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-mdpi")
class TasksTest {
    /**
     * The empty rule launches nothing itself; it only finds and drives the Compose content of the
     * activity that setUp builds.
     */
    @get:Rule
    val rule = createEmptyComposeRule()
    private lateinit var backend: Backend
    /**
     * Kept so tearDown can end its lifecycle and so the file test can reach its content resolver
     * and the activities it starts.
     */
    private lateinit var activity: ActivityController<MainActivity>

    @Before
    fun setUp() {
        backend = startStandIn()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        rule.logIn("admin", "admin123")
        rule.waitForText("Огляд")
        // The label can match more than one node, so the first match in tree order is the one
        // tapped.
        rule.onAllNodesWithText("Задачі").onFirst().performClick()
        // The dashboard lists the same tasks: wait for it to go and the tasks screen to load.
        rule.await { rule.shows("Показати виконані") && !rule.shows("Огляд") && rule.shows("Зателефонувати клієнту") }
    }

    @After
    fun tearDown() { activity.pause().stop().destroy(); backend.stop() }

    private fun task(title: String) = backend.records["tasks"].orEmpty().firstOrNull { it.str("title") == title }

    /** The KPI figures: total, in work, done, overdue. */
    private fun kpis() = rule.textsOnScreen().let { t -> listOf("Всього", "В роботі", "Виконано", "Прострочено").map { t[t.indexOf(it) - 1] } }

    /** A button of the card that shows [title]. */
    private fun cardButton(title: String, description: String) =
        rule.onNode(hasContentDescription(description) and hasAnyAncestor(hasAnyChild(hasText(title))), useUnmergedTree = true)

    /**
     * A new task counts toward the total only. Completing it adds to the done figure, stores
     * today's date and drops it from the open list until done tasks are shown again.
     */
    @Test
    fun aNewTaskCountsAndLeavesTheOpenListWhenDone() {
        // Worked: the two demo tasks give a total of 2, with 1 in work (t1), 0 done and 1 overdue
        // (t1 again).
        assertEquals(listOf("2", "1", "0", "1"), kpis())
        rule.onNodeWithContentDescription("Нова задача").performClick()
        rule.waitForText("Нова задача")
        rule.onNodeWithText("Назва").performTextReplacement("Оновити прайс")
        // One frame lets the typed title reach the form's state before save is tapped.
        rule.frame()
        rule.onNodeWithText("Зберегти").performClick()
        rule.await { !rule.shows("Нова задача") && rule.shows("Оновити прайс") }
        // Only the total moves: 2 becomes 3, and the new task is neither in work nor overdue.
        assertEquals(listOf("3", "1", "0", "1"), kpis())
        assertEquals("todo", task("Оновити прайс")!!.str("status"))

        // The button is found by its content description in the unmerged tree, limited to the card
        // whose child shows this title.
        cardButton("Оновити прайс", "Виконати").performClick()
        rule.await { !rule.shows("Оновити прайс") }
        // The done task still counts in the total (3), and the done figure goes from 0 to 1.
        assertEquals(listOf("3", "1", "1", "1"), kpis())
        // The stored completion date uses the same ISO form that LocalDate.toString produces.
        assertEquals(LocalDate.now().toString(), task("Оновити прайс")!!.str("done_date"))
        rule.onNodeWithText("Показати виконані").performClick()
        rule.waitForText("Оновити прайс")
    }

    /**
     * The priority chip hides both demo tasks. Raising one task stores prio "4", after which the
     * same chip shows it with its P4 badge. Deleting it through the editor and its confirmation
     * removes the record.
     */
    @Test
    fun aRaisedPriorityMovesTheTaskToTheNextBandAndDeleteRemovesIt() {
        rule.onNodeWithText("Середній").performClick()
        rule.await { !rule.shows("Зателефонувати клієнту") && !rule.shows("Підготувати звіт") }
        rule.onNodeWithText("Усі").performClick()
        rule.waitForText("Зателефонувати клієнту")
        cardButton("Зателефонувати клієнту", "Підвищити пріоритет").performClick()
        // The wait is on the stored record, since the card under the all filter gives no sign that
        // the save landed.
        rule.await { task("Зателефонувати клієнту")!!.str("prio") == "4" }
        rule.onNodeWithText("Середній").performClick()
        // The raised task now falls in the chip's band, and the other task is still outside it.
        rule.await { rule.shows("P4") && !rule.shows("Підготувати звіт") }

        rule.onNodeWithText("Зателефонувати клієнту").performClick()
        rule.waitForText("Редагувати задачу")
        rule.onNodeWithText("Видалити").performClick()
        rule.waitForText("Видалити задачу?")
        // The confirmation's button has the same label as the editor's, so the last match, the one
        // in the dialog, is tapped.
        rule.onAllNodesWithText("Видалити").onLast().performClick()
        rule.await { !rule.shows("Зателефонувати клієнту") }
        assertEquals(null, task("Зателефонувати клієнту"))
    }

    /**
     * A made-up content URI is given a readable stream, and the picker the app starts is answered
     * with that URI as if a user had chosen it. The upload is checked in the files collection and
     * in the task's own files list, and the delete is checked in both as well.
     */
    @Test
    fun anAttachedFileIsStoredWithTheTaskAndItsDeleteRemovesIt() {
        val uri = Uri.parse("content://files/notes.txt")
        shadowOf(activity.get().contentResolver).registerInputStream(uri, ByteArrayInputStream("hello".toByteArray()))
        rule.onNodeWithText("Підготувати звіт").performClick()
        rule.waitForText("Прикріпити файл")
        rule.onNodeWithText("Прикріпити файл", substring = true).performClick()
        // This is the intent the app started for a result; receiveResult passes RESULT_OK and the
        // URI to the app's result handling.
        val picker = shadowOf(activity.get()).nextStartedActivityForResult
        shadowOf(activity.get()).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        rule.waitForText("notes.txt")
        val stored = backend.records["files"]!!.single()
        assertEquals("hello", String(Base64.getDecoder().decode(stored.str("data"))))
        // A lambda, so that each check reads the task record again after it changes.
        val files = { task("Підготувати звіт")!!["files"] as JsonArray }
        assertEquals(stored.str("filename"), (files().single() as JsonObject).str("filename"))

        // This control opens the delete confirmation for the attached file; it has no label and is
        // picked by these matchers instead.
        rule.onAllNodes(hasClickAction() and hasText("") and !hasSetTextAction()).onLast().performClick() // in the sheet, the last window
        rule.waitForText("Видалити файл?")
        rule.onAllNodesWithText("Видалити").onLast().performClick()
        rule.await { !rule.shows("notes.txt") }
        rule.await { backend.records["files"]!!.isEmpty() }
        assertFalse(files().isNotEmpty())
        // Saving closes the editor, and the next wait depends on that.
        rule.onAllNodesWithText("Зберегти").onFirst().performClick()
        rule.await { !rule.shows("Редагувати задачу") }
    }
}
