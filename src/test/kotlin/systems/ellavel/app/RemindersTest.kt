/*
 * Tests the reminders calendar: reminders shown on their days, done and cancel, and snooze
 * together with its alarm and notification. Before the activity starts, setUp moves r1 to 23:00
 * today and every other reminder to the same time two days later, so the seeded data lands
 * relative to the run date. The tests press buttons inside reminder cards through cardButton and
 * check the backend's reminders records. The snooze test also fires the scheduled alarm through
 * Robolectric's AlarmManager shadow.
 */
package systems.ellavel.app

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import backend.Backend
import backend.long
import backend.str
import backend.with
import java.time.LocalDate
import java.time.ZoneId
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * The reminders calendar through MainActivity, signed in as the demo admin: r1 "Надіслати макет"
 * (Ірина Коваль) is set for today 23:00, r2 "Уточнити оплату" (Богдан Савчук) two days later.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-mdpi")
class RemindersTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private lateinit var backend: Backend
    private lateinit var activity: ActivityController<MainActivity>
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Read once per test instance, and JUnit creates one instance per test, so setUp and the day
     * click agree on the date.
     */
    private val today = LocalDate.now()

    @Before
    fun setUp() {
        backend = startStandIn()
        // Epoch seconds for 23:00 today in the device's time zone.
        val at = today.atTime(23, 0).atZone(ZoneId.systemDefault()).toEpochSecond()
        // 2 * 86400 seconds is two days; every record other than r1 is replaced with a copy that
        // carries the later time.
        backend.records["reminders"]!!.replaceAll { it.with("reminder_at" to if (it.str("id") == "r1") at else at + 2 * 86400) }
        activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        rule.logIn("admin", "admin123")
        rule.waitForText("Огляд")
        rule.openTile("Нагадування")
        // Both titles shown and Огляд gone mean that the reminder list has loaded in place of the
        // home screen.
        rule.await { rule.shows("Усі нагадування") && rule.shows("Надіслати макет") && rule.shows("Уточнити оплату") && !rule.shows("Огляд") }
    }

    @After
    fun tearDown() { activity.pause().stop().destroy(); backend.stop() }

    private fun reminder(id: String) = backend.records["reminders"]!!.single { it.str("id") == id }

    /** A button of the card that shows [text]. */
    private fun cardButton(text: String, label: String) =
        rule.onNode(hasText(label) and hasAnyAncestor(hasAnyChild(hasText(text))), useUnmergedTree = true)

    @Test
    fun theCalendarShowsRemindersOnTheirDaysAndOpensTheClient() {
        val texts = rule.textsOnScreen()
        // The Сьогодні header comes before r1's title in screen order.
        assertTrue(texts.indexOfFirst { it.startsWith("Сьогодні") } in 0 until texts.indexOf("Надіслати макет"))
        // Clicking today's day number narrows the list to the chosen days: r1 stays and r2, two
        // days later, drops out.
        rule.onNodeWithText("${today.dayOfMonth}").performClick()
        rule.await { rule.shows("Обрані дні") && rule.shows("Надіслати макет") && !rule.shows("Уточнити оплату") }
        rule.onNodeWithText("Ірина Коваль").performClick()
        // ← До списку shows that the client's page is open.
        rule.await { rule.shows("← До списку") && rule.shows("Ірина Коваль") && !rule.shows("Обрані дні") }
    }

    @Test
    fun doneAndCancelChangeTheirStatesAtTheStandIn() {
        cardButton("Надіслати макет", "✓ Виконано").performClick()
        // A reminder marked done leaves the list.
        rule.await { reminder("r1").str("status") == "done" && !rule.shows("Надіслати макет") }
        cardButton("Уточнити оплату", "✕ Скасувати").performClick()
        // A canceled reminder leaves the list too, and with both gone the empty text appears.
        rule.await { reminder("r2").str("status") == "canceled" && rule.shows("Нагадувань немає") }
    }

    @Test
    fun aSnoozedReminderIsRescheduledAndItsAlarmPostsTheNotification() {
        val before = reminder("r1").long("reminder_at")
        cardButton("Надіслати макет", "⏰ Відкласти").performClick()
        rule.waitForText("На годину")
        rule.onNodeWithText("На годину").performClick()
        // The new time is at least an hour after the old one, and the snooze choices close.
        rule.await { reminder("r1").long("reminder_at") >= before + 3600 && !rule.shows("На годину") }
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // Exactly one alarm is scheduled, and it belongs to r1.
        val alarm = alarms.scheduledAlarms.single()
        // The alarm fires at the reminder's time, converted from seconds to milliseconds.
        assertEquals(reminder("r1").long("reminder_at") * 1000, alarm.triggerAtMs)

        alarms.fireAlarm(alarm)
        // Idling the main looper runs the work queued when the alarm fired, so the notification is
        // posted before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Ірина Коваль", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Надіслати макет", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // Once its notification is posted, r1 is marked notified in the backend's record.
        rule.await { reminder("r1").str("status") == "notified" }
    }
}
