/*
 * Drives MainActivity under Robolectric in a phone-sized configuration and checks the login,
 * logout, session restore and deeplink paths against the Backend from startStandIn(). The compose
 * rule is empty, so each test builds the activity itself through launch() and then finds screens
 * by their visible text. Assertions read both the screen and stored state: ServiceLocator's
 * credential and session stores, CrmDraft and the backend's records.
 */
package systems.ellavel.app

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import backend.Backend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import systems.ellavel.app.data.CrmDraft
import systems.ellavel.app.data.ServiceLocator

/** The app shell through MainActivity, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-mdpi")
class AppTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    /**
     * Started before each test and stopped in tearDown, after the activity is destroyed.
     */
    private lateinit var backend: Backend
    /**
     * Assigned only in launch(), and tearDown reads it, so every test has to call launch().
     */
    private lateinit var activity: ActivityController<MainActivity>

    @Before
    fun setUp() { backend = startStandIn() }

    @After
    fun tearDown() { activity.pause().stop().destroy(); backend.stop() }

    /**
     * setup() takes the activity through create, start and resume.
     */
    private fun launch() { activity = Robolectric.buildActivity(MainActivity::class.java).setup() }

    @Test
    fun logInShowsTheApp() {
        launch()
        rule.logIn("admin", "admin123")
        rule.waitForText("Огляд")
        rule.openMore()
        // The users tile is expected for the admin account.
        assertTrue(rule.shows("Користувачі"))
    }

    @Test
    fun wrongPasswordShowsTheLoginError() {
        launch()
        rule.logIn("admin", "admin")
        rule.waitForText("Невірний логін або пароль")
        // A rejected login must leave no stored login behind.
        assertNull(ServiceLocator.credentialStore.login())
    }

    @Test
    fun logoutReturnsToTheLoginScreen() {
        launch()
        rule.logIn("admin", "admin123")
        rule.waitForText("Огляд")
        rule.openTile("Профіль")
        rule.waitForText("Вийти")
        rule.onNodeWithText("Вийти").performClick()
        rule.waitForText("Увійти")
        assertNull(ServiceLocator.credentialStore.password())
        // Logging out also leaves the backend with no fcm_tokens records.
        assertEquals(emptyList<Any>(), backend.records["fcm_tokens"].orEmpty())
    }

    @Test
    fun aRestoredSessionOpensTheAppWithTheUsersRights() {
        // The session is created before the activity exists, so launch() has to restore it.
        runBlocking { assertTrue(ServiceLocator.authRepository.login("manager", "manager123")) }
        // Waits for the session cookie to be stored: up to 100 sleeps of 20 ms, about 2 s.
        repeat(100) { if (runBlocking { ServiceLocator.sessionStore.cookie() } == null) Thread.sleep(20) }
        launch()
        // Once the profile is loaded, the start is the first tab the manager may open, CRM.
        rule.await { rule.shows("Стрічка") && !rule.shows("Огляд") }
        rule.openMore()
        // Until the profile is loaded every tile shows, as for an admin.
        rule.await { rule.shows("Заявки") && !rule.shows("Воронка") }
        assertTrue(rule.shows("Telegram"))
        assertFalse(rule.shows("Користувачі"))
    }

    @Test
    fun aDeeplinkIntentIsConsumed() {
        launch()
        rule.logIn("admin", "admin123")
        rule.waitForText("Огляд")
        val tap = Intent().putExtra(EXTRA_DEEPLINK_URL, "/chats?tab=crm&id=c1")
        // Delivered through newIntent to the running activity. The card of client c1 opens, and a
        // null CrmDraft.openId afterwards shows the link was taken up.
        activity.newIntent(tap)
        rule.await { rule.shows("← До списку") && rule.shows("Ірина Коваль") }
        assertNull(CrmDraft.openId)
    }
}
