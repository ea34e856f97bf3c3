/*
 * Covers the company directory: a region facet, paging that races a new search, a party's card,
 * taking parties into work, and a CSV upload. setUp waits for Знайдено: 4 and a first party. The
 * tests then compare screen texts with the backend's parties and crm records. press targets the
 * last node carrying a text, because a label such as Взяти appears both on the screen and on the
 * sheet it opens, and the later node is the one the tests mean.
 */
package systems.ellavel.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import backend.Backend
import backend.str
import backend.strings
import java.io.ByteArrayInputStream
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * The company directory ("Клієнти") through MainActivity as the demo admin: four parties (ФОП Мельник
 * already in the CRM as ТОВ Зоряне's phone) and an import of tenders.csv waiting to be applied.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-mdpi")
class PartiesTest {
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
        rule.openTile("Клієнти")
        rule.await { rule.shows("Знайдено: 4") && rule.shows("ТОВ Київпостач") }
    }

    @After
    fun tearDown() { activity.pause().stop().destroy(); backend.stop() }

    /** Clicks through the semantics action: a chip may lie beyond the row's scroll, a sheet's button below the window. */
    private fun press(text: String) = rule.onAllNodesWithText(text).onLast().performSemanticsAction(SemanticsActions.OnClick)

    @Test
    fun aRegionFacetNarrowsTheList() {
        // 3 активних / 4 shows that one of the four parties is not counted as active.
        assertEquals(true, rule.shows("3 активних / 4"))
        press("Фільтри")
        rule.waitForText("Львівська (1)")
        // The facet's label carries its count, which is (1) for Львівська.
        press("Львівська (1)")
        // The filter button then shows how many facets are applied, which is (1).
        rule.await { rule.shows("Знайдено: 1") && rule.shows("Фільтри (1)") && !rule.shows("ТОВ Київпостач") }
        assertEquals(true, rule.shows("ПП Львівбуд"))
    }

    @Test
    fun aPageAskedForBeforeTheSearchChangedStaysOutOfTheNewList() {
        // Fifty ТОВ Партнер parties are added so that the ТОВ search finds 52, which is more than
        // one page; a second page is requested at offset 50.
        backend.records["parties"]!!.addAll((1..50).map { Json.parseToJsonElement("""{"id":"x$it","name":"ТОВ Партнер $it"}""").jsonObject })
        rule.onNode(hasSetTextAction()).performTextReplacement("ТОВ")
        rule.await { rule.shows("Знайдено: 52") }
        // The filter matches only the list request at offset 50, that is the second page.
        rule.answerLate(backend, "parties.php", { it.body!!.str("action") == "list" && it.body!!.str("offset") == "50" }) {
            rule.mainClock.autoAdvance = true // the scroll is animated frame by frame
            rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Ще"))
            // Manual clock control is restored for the rest of the test.
            rule.mainClock.autoAdvance = false
            // The ancestor condition picks the Ще inside the scrollable list rather than any other
            // node showing Ще.
            rule.onNode(hasText("Ще") and hasAnyAncestor(hasScrollToIndexAction())).performClick()
            // The search changes while the offset-50 page is still unanswered.
            rule.onNode(hasSetTextAction()).performTextReplacement("Львів")
            rule.await { rule.shows("Знайдено: 1") }
        }
        // Only ПП Львівбуд may remain on screen; a ТОВ Партнер row from the late page would show
        // up in this list.
        assertEquals(listOf("ПП Львівбуд"), rule.textsOnScreen().filter { it.startsWith("ТОВ") || it.startsWith("ПП") })
    }

    @Test
    fun aPartyOpensItsCardWithWhatTheCrmKnows() {
        rule.onNodeWithText("ФОП Мельник").performClick()
        // The card shows the party's ЄДРПОУ and the CRM client linked to it: ТОВ Зоряне, which has
        // ФОП Мельник's phone.
        rule.await { rule.shows("ЄДРПОУ: 3012345678") && rule.shows("CRM: ТОВ Зоряне") }
    }

    @Test
    fun takingOneIntoWorkMakesItsCrmClientAndOpensCrm() {
        // The first Взяти opens the sheet; once the sheet is open, its own Взяти button is the
        // last node with that text.
        press("Взяти")
        rule.waitForText("Взяти в роботу")
        // The count field's label names the 4 listed parties; entering 1 takes only one of them.
        rule.onNodeWithText("Скільки з 4").performTextReplacement("1")
        rule.frame()
        press("Взяти")
        // The Знайдено count is gone, which shows that the CRM screen has replaced the directory.
        rule.await { !rule.shows("Знайдено:") && rule.shows("ТОВ Київпостач") }
        val client = backend.records["crm"]!!.single { it.str("name") == "ТОВ Київпостач" }
        assertEquals("+380441234567", client.str("phone"))
        // Party p1 now refers to the new client's id through its crm field.
        assertEquals(client.str("id"), backend.records["parties"]!!.single { it.str("id") == "p1" }.str("crm"))
    }

    @Test
    fun anUploadWaitsForTheImportBeforeAndAddsItsRows() {
        val uri = Uri.parse("content://files/firms.csv")
        // Two rows: a new firm, ТОВ Вінницяагро, and ПП Львівбуд, which is already in the
        // directory.
        val csv = "name;phone;edrpou;city;region\nТОВ Вінницяагро;+380432111222;35678901;Вінниця;Вінницька\nПП Львівбуд;;32345678;Львів;Львівська\n"
        // Reading this uri through the activity's content resolver now yields the CSV bytes.
        shadowOf(activity.get().contentResolver).registerInputStream(uri, ByteArrayInputStream(csv.toByteArray()))
        press("Імпорт")
        // Other started activities are skipped until the content-picker intent turns up.
        val picker = generateSequence { shadowOf(activity.get()).nextStartedActivityForResult }.first { it.intent.action == Intent.ACTION_GET_CONTENT }
        // Returns the registered uri as the picker's result.
        shadowOf(activity.get()).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        // The upload is turned away while the tenders.csv import is still waiting, and the toast
        // names the button that applies it.
        rule.await { ShadowToast.getTextOfLatestToast() == "База зайнята — натисніть «Застосувати імпорт»" }
        press("Застосувати імпорт")
        // After applying, the four parties plus ТОВ Харківмаш from the waiting import and ТОВ
        // Вінницяагро from the upload make 6.
        rule.await { rule.shows("Знайдено: 6") && rule.shows("5 активних / 6") }
        // New parties are appended after the first four, with the waiting import's party coming
        // before the upload's.
        assertEquals(listOf("ТОВ Харківмаш", "ТОВ Вінницяагро"), backend.records["parties"]!!.drop(4).map { it.str("name") })
        assertEquals("Імпорт застосовано: 6", ShadowToast.getTextOfLatestToast())
        // p2's sources keep their order, with firms.csv added after base and tenders.
        assertEquals(listOf("base", "tenders", "firms.csv"), backend.records["parties"]!!.single { it.str("id") == "p2" }.strings("srcs"))
    }
}
