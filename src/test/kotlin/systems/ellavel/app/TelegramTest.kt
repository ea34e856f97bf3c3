package systems.ellavel.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import backend.Backend
import backend.str
import java.io.ByteArrayInputStream
import java.util.Base64
import kotlinx.serialization.json.JsonObject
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

/** The Telegram inbox and chat through MainActivity, signed in as the demo admin, on the data file's dialogs. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-mdpi")
class TelegramTest {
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
        rule.openTile("Telegram")
        rule.await { rule.shows("Олег Шевченко") && !rule.shows("Огляд") }
    }

    @After
    fun tearDown() { activity.pause().stop().destroy(); backend.stop() }

    /**
     * first throws when no dialog has this key, and !! fails when the collection is missing.
     */
    private fun dialog(key: String) = backend.records["tg_dialogs"]!!.first { it.str("key") == key }

    /**
     * Matches by substring, so a chip can be named with or without its count. The click goes
     * through the node's semantic action, with no touch gesture.
     */
    private fun press(text: String) = rule.onNodeWithText(text, substring = true).performSemanticsAction(SemanticsActions.OnClick)

    /** Opens the dialog titled [title] from the list and waits for its thread. */
    private fun open(title: String, message: String) {
        rule.onNodeWithText(title).performClick()
        // The unread chip must be gone as well, so the inbox is known to have been replaced by the
        // thread.
        rule.await { rule.shows("Повідомлення") && rule.shows(message) && !rule.shows("Непрочитані") }
    }

    private fun back() {
        // More than one back control can match, so the first in tree order is tapped.
        rule.onAllNodesWithContentDescription("Назад").onFirst().performClick()
        rule.await { rule.shows("Непрочитані") && !rule.shows("Повідомлення") }
    }

    @Test
    fun theInboxFiltersItsDialogsOpeningOneMarksItReadAndADoneFailureLeaves() {
        // The unread chip reads 1, and under it the one unread dialog stays while the other two
        // disappear.
        press("Непрочитані 1")
        rule.await { rule.shows("1 нових") && !rule.shows("Ірина Коваль") && !rule.shows("Знижки Бот") }
        // Under the ignored filter, only the ignored dialog shows.
        press("Ігноровані 1")
        rule.await { rule.shows("Знижки Бот") && !rule.shows("Олег Шевченко") }
        // This selects the unread filter again, which shows the unread dialog so it can be opened.
        press("Непрочитані")
        rule.waitForText("Олег Шевченко")
        open("Олег Шевченко", "Скільки коштує лендінг?")
        rule.await { dialog("501001").str("read_ts") == "1765200000" }
        back()
        // After the read mark, the unread chip counts 0 and the new-message label is gone.
        rule.await { rule.shows("Непрочитані 0") && !rule.shows("1 нових") }

        press("Збої доставки: 1")
        rule.await { rule.shows("Андрій Бондар") && rule.shows("Користувач заблокував бота") }
        // Dismissing the failure clears it from the screen and empties tg_fails.
        press("Прибрати")
        rule.await { !rule.shows("Андрій Бондар") && rule.shows("Збоїв немає") }
        assertEquals(emptyList<JsonObject>(), backend.records["tg_fails"])
    }

    @Test
    fun aReplyAndAnUploadedFileLandInTheThread() {
        open("Ірина Коваль", "Макет у вкладенні")
        rule.onNode(hasSetTextAction()).performTextReplacement("Дякую, дивлюся")
        rule.frame()
        rule.onNodeWithContentDescription("Надіслати").performClick()
        val last = { backend.records["tg_messages"]!!.last() }
        rule.await { last().str("text") == "Дякую, дивлюся" && rule.shows("Надіслано") }
        // The reply is stored as an outgoing message of dialog 501002.
        assertEquals(listOf("501002", "out"), listOf(last().str("key"), last().str("direction")))

        val uri = Uri.parse("content://files/brief.txt")
        shadowOf(activity.get().contentResolver).registerInputStream(uri, ByteArrayInputStream("hello".toByteArray()))
        rule.onNodeWithContentDescription("Файл").performClick()
        // The app can start other activities before the picker, so started intents are skipped
        // until the GET_CONTENT one. If none comes, the sequence ends at null and first throws.
        val picker = generateSequence { shadowOf(activity.get()).nextStartedActivityForResult }.first { it.intent.action == Intent.ACTION_GET_CONTENT }
        shadowOf(activity.get()).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        rule.await { rule.shows("brief.txt") && rule.shows("Файл надіслано") }
        val stored = backend.records["tg_files"]!!.single()
        assertEquals("hello", String(Base64.getDecoder().decode(stored.str("data"))))
        // The newest message's attachment refers to the stored file by its token, so the file was
        // sent into the thread.
        assertEquals(stored.str("token"), (last()["att"] as JsonObject).str("file"))
    }

    @Test
    fun aCardCreatedFromADialogAndALinkToAClientPersist() {
        open("Олег Шевченко", "Скільки коштує лендінг?")
        press("Створити картку")
        rule.waitForText("Картка: Олег Шевченко")
        // The dialog's crm_id must point to exactly one client; single throws on none or on
        // several.
        val client = backend.records["crm"]!!.single { it.str("id") == dialog("501001").str("crm_id") }
        // The card takes its name and phone from the dialog and records telegram as its source.
        assertEquals(listOf("Олег Шевченко", "+380501234567", "telegram"), listOf("name", "phone", "source").map { client.str(it) })
        back()

        open("Знижки Бот", "Знижки тільки сьогодні!")
        press("Привʼязати")
        rule.waitForText("Імʼя або телефон")
        // The search field lists matching clients; one frame lets the query reach state before a
        // match is tapped.
        rule.onNodeWithText("Імʼя або телефон").performTextReplacement("Ірина")
        rule.frame()
        press("Ірина Коваль · +380671112233")
        rule.waitForText("Картка: Ірина Коваль")
        // Linking stores the chosen client's id, c1, on dialog 501003.
        assertEquals("c1", dialog("501003").str("crm_id"))
    }
}
