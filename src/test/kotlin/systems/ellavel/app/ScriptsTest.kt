/*
 * Tests reply scripts: creating, editing and deleting a group and a script with blocks, and the
 * picker sheet that returns a script's text. The first test works through the Скрипти tile and
 * checks each step against the backend's script_groups and scripts records. The second test seeds
 * a group with two scripts directly, replaces the activity's content with ScriptsPickerSheet
 * alone, and captures what onPick hands back.
 */
package systems.ellavel.app

import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import backend.Backend
import backend.str
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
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
import systems.ellavel.app.ui.screens.ScriptsPickerSheet

/** Reply scripts through MainActivity, signed in as the demo admin. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-mdpi")
class ScriptsTest {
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

    /** Clicks a text; [inForm]: one that the script form may hold below the screen's edge. */
    private fun click(text: String, inForm: Boolean = false) {
        // The semantics action reaches a node below the screen's edge, where a plain click would
        // miss it; other texts are clicked through performClick.
        rule.onNodeWithText(text).apply { if (inForm) performSemanticsAction(SemanticsActions.OnClick) else performClick() }
        rule.frame()
    }

    /**
     * Returns an empty list while the backend holds no records of that kind.
     */
    private fun stored(kind: String) = backend.records[kind].orEmpty()

    @Test
    fun aGroupAndAScriptWithBlocksAreCreatedEditedAndDeleted() {
        rule.openTile("Скрипти")
        rule.waitForText("+ Група")
        click("+ Група")
        rule.waitForText("Нова група")
        rule.onNodeWithText("Назва групи").performTextReplacement("Продажі")
        click("Зберегти")
        // A size of 1 shows that the group was stored once.
        rule.await { stored("script_groups").size == 1 && !rule.shows("Нова група") }

        click("+ Скрипт")
        rule.waitForText("Новий скрипт")
        rule.onNodeWithText("Назва").performTextReplacement("Вітання")
        // Each of the two blocks adds a Заголовок and a Репліка field, and the fields at index i
        // belong to block i.
        repeat(2) { click("блок", inForm = true) }
        listOf("Привіт" to "Добрий день!", "Прощання" to "До побачення!").forEachIndexed { i, (title, text) ->
            rule.onAllNodesWithText("Заголовок")[i].performTextReplacement(title)
            rule.onAllNodesWithText("Репліка")[i].performTextReplacement(text)
        }
        click("Зберегти", inForm = true)
        rule.await { rule.shows("2 блок(ів)") && !rule.shows("Новий скрипт") }
        val script = stored("scripts").single()
        // The script is linked to the group just created.
        assertEquals(stored("script_groups").single().str("id"), script.str("group_id"))
        // The blocks are stored in the order they were entered.
        assertEquals(listOf("Добрий день!", "До побачення!"), script["blocks"]!!.jsonArray.map { it.jsonObject.str("text") })

        click("Вітання")
        rule.waitForText("Редагувати скрипт")
        rule.onNodeWithText("Назва").performTextReplacement("Вітання клієнта")
        click("Зберегти", inForm = true)
        rule.await { rule.shows("Вітання клієнта") && !rule.shows("Редагувати скрипт") }
        // Editing renames the same single script rather than adding another one.
        assertEquals("Вітання клієнта", stored("scripts").single().str("name"))

        click("Вітання клієнта")
        rule.waitForText("Редагувати скрипт")
        click("Видалити скрипт", inForm = true)
        rule.waitForText("Видалити скрипт?")
        click("Видалити")
        // After its only script is deleted, the group shows its empty text.
        rule.await { stored("scripts").isEmpty() && rule.shows("Немає скриптів у групі") }

        // ⚙ opens the editor for the group.
        click("⚙")
        rule.waitForText("Редагувати групу")
        click("Видалити групу")
        rule.waitForText("Як видалити групу?")
        // Choosing deletion together with the scripts removes the group.
        click("З видаленням скриптів")
        rule.await { stored("script_groups").isEmpty() && !rule.shows("Продажі") }
    }

    @Test
    fun thePickerListsTheGroupsScriptsInTheirOrderAndReturnsTheWholeScriptInBlockOrder() {
        // Records are added straight to the backend before the sheet loads them.
        fun add(kind: String, record: String) = backend.records[kind]!!.add(Json.parseToJsonElement(record).jsonObject)
        add("script_groups", """{"id":"g1","name":"Привітання"}""")
        // s2 has order 0 and no blocks, while s1 has order 1; s1 lists block b2 first even though
        // b1 has order 0.
        add("scripts", """{"id":"s2","group_id":"g1","name":"Уточнення","order":0}""")
        add("scripts", """{"id":"s1","group_id":"g1","name":"Вітання","order":1,"blocks":[
            {"id":"b2","title":"Прощання","text":"До побачення!","order":1},
            {"id":"b1","title":"Привіт","text":"Добрий день!","order":0}]}""")
        var picked = ""
        // setContent replaces MainActivity's UI, so the sheet is tested on its own, with picked
        // catching its result.
        activity.get().setContent { ScriptsPickerSheet(onPick = { picked = it }, onDismiss = {}) }
        rule.waitForText("Привітання")
        click("Привітання")
        rule.waitForText("Уточнення")
        // Scripts follow their order field rather than the order they were inserted in: Уточнення
        // (0) comes before Вітання (1).
        assertEquals(listOf("Уточнення", "Вітання"), rule.textsOnScreen().filter { it == "Уточнення" || it == "Вітання" })
        click("Вітання")
        rule.waitForText("Весь скрипт")
        click("Весь скрипт")
        // Весь скрипт joins the block texts by their order, 0 then 1, with a blank line between
        // them.
        assertEquals("Добрий день!\n\nДо побачення!", picked)
    }
}
