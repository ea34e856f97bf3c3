/*
 * Opens the mailings screen as the admin and walks through an SMS mailing and a template's whole
 * life. Each step is checked on screen and in the backend's campaign_sends and campaign_templates
 * records. press and type act on one node and then call rule.frame(). Each test starts from the
 * mailing list that setUp waits for.
 */
package systems.ellavel.app

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import backend.Backend
import backend.str
import backend.strings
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

/** The mailings through MainActivity, signed in as the demo admin: one past mailing, one template, 100 грн of SMS balance. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-mdpi")
class CampaignsTest {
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
        rule.openTile("Розсилки")
        rule.await { rule.shows("Знижка 10% на сайти") && !rule.shows("Огляд") }
    }

    @After
    fun tearDown() { activity.pause().stop().destroy(); backend.stop() }

    /** Clicks through the semantics action: a sheet's lower buttons may lie below the window. */
    private fun press(text: String) {
        // Matches only a node that both carries the text and is clickable, so a plain label with
        // the same text is skipped. More than one such node makes onNode fail.
        rule.onNode(hasText(text) and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        rule.frame()
    }

    private fun type(label: String, text: String) {
        // The field is found by its label text, and its content is replaced, not appended to.
        rule.onNodeWithText(label).performTextReplacement(text)
        rule.frame()
    }

    @Test
    fun anSmsCampaignToTypedPhonesGoesIntoTheHistoryAndTakesItsCost() {
        press("Баланс")
        // The starting balance is 100.00 грн.
        rule.waitForText("Баланс SMS: 100.00 грн")
        press("+ Розсилка")
        rule.waitForText("Нова розсилка")
        press("SMS")
        type("Текст", "Весняна акція")
        type("Одержувачі (телефони через кому)", "+380671112233, +380502223344")
        // Two comma-separated phones give a count of 2.
        rule.waitForText("Одержувачів: 2")
        press("Далі")
        rule.waitForText("Надіслати 2 одержувачам?")
        press("Так, надіслати")
        rule.await { rule.shows("Розсилку надіслано") && rule.shows("Всього: 2, успішно: 2, помилок: 0") }
        // Exactly one send is recorded, with its type and text and the phones in typed order.
        val sent = backend.records["campaign_sends"].orEmpty().single()
        assertEquals(listOf("sms", "Весняна акція"), listOf(sent.str("type"), sent.str("text")))
        assertEquals(listOf("+380671112233", "+380502223344"), sent.strings("phones"))
        press("OK")
        // After the send the balance falls from 100.00 to 97.00 грн.
        rule.waitForText("Баланс SMS: 97.00 грн")
        press("Історія")
        // The history entry repeats the totals of the sent mailing.
        rule.await { rule.shows("Весняна акція") && rule.shows("Всього 2 · успішно 2 · помилок 0") }
    }

    @Test
    fun aSavedTemplateFillsTheDraftWhichNeedsRecipientsAndIsThenDeleted() {
        press("Шаблони")
        press("+ Шаблон")
        rule.waitForText("Новий шаблон")
        type("Назва", "Вітання")
        type("Текст", "Вітаємо, %RECIPIENT%!")
        press("Зберегти")
        // The dialog closes and the list shows the new template's text.
        rule.await { !rule.shows("Новий шаблон") && rule.shows("Вітаємо, %RECIPIENT%!") }
        val saved = backend.records["campaign_templates"].orEmpty().single { it.str("title") == "Вітання" }
        // The placeholder in the text is stored as the template's only variable.
        assertEquals(listOf("%RECIPIENT%"), saved.strings("variables"))

        press("+ Розсилка")
        rule.waitForText("Нова розсилка")
        // Picking the template by its title fills the draft's text.
        press("Вітання")
        rule.frame()
        rule.onNodeWithText("Текст").assertTextContains("Вітаємо, %RECIPIENT%!")
        press("Далі")
        // Without recipients the draft stops at a prompt, and nothing is sent.
        rule.waitForText("Додайте одержувачів")
        assertTrue(backend.records["campaign_sends"].orEmpty().isEmpty())
        press("Скасувати")
        rule.await { !rule.shows("Нова розсилка") }

        rule.onNodeWithContentDescription("Видалити шаблон Вітання").performClick()
        rule.waitForText("Видалити шаблон «Вітання»?")
        press("Видалити")
        rule.await { !rule.shows("Вітаємо, %RECIPIENT%!") && rule.shows("Нагадування про оплату") }
        // After the delete, only the template with id ct1 is left.
        assertEquals(listOf("ct1"), backend.records["campaign_templates"].orEmpty().map { it.str("id") })
    }
}
