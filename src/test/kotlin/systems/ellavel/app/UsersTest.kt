package systems.ellavel.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import backend.Backend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Users and permissions through MainActivity, signed in as the demo admin. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-mdpi")
class UsersTest {
    /**
     * An empty compose rule attaches to whatever activity is running, here the one built in setUp
     * rather than one the rule launches itself.
     */
    @get:Rule
    val rule = createEmptyComposeRule()
    /**
     * Assigned in setUp. The tests read its `users` map directly to see what the app saved.
     */
    private lateinit var backend: Backend
    private lateinit var activity: ActivityController<MainActivity>

    @Before
    fun setUp() {
        // The server must be up before the activity is built, so that the app's first requests
        // find it.
        backend = startStandIn()
        // `setup()` takes the activity through create, start and resume, so its UI is composed
        // before the login steps run.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        rule.logIn("admin", "admin123")
        rule.waitForText("Огляд")
        rule.openTile("Користувачі")
        // This card is only there once the user list has loaded, so the tests start from a filled
        // list.
        rule.waitForText("Марко Менеджер")
    }

    /**
     * The activity is destroyed before the server stops, so that no screen is left holding the
     * server.
     */
    @After
    fun tearDown() { activity.pause().stop().destroy(); backend.stop() }

    /**
     * `onNodeWithText` needs exactly one match, so every text given here must be unique on screen.
     * The extra frame lets the click's effects show before the next step.
     */
    private fun click(text: String) { rule.waitForText(text); rule.onNodeWithText(text).performClick(); rule.frame() }

    /**
     * Fills the add-user dialog and submits it. The password is not typed here; the tests read it
     * from the server once it exists.
     */
    private fun createUser(name: String, login: String) {
        click("Додати")
        rule.onNodeWithText("Ім'я").performTextReplacement(name)
        rule.onNodeWithText("Логін").performTextReplacement(login)
        click("Створити")
    }

    @Test
    fun aNewManagerLogsInWithTheRightsAndPasswordTheAdminGave() {
        createUser("Іван Новий", "ivan")
        // The password is only known once the server holds the user. The next line expects the
        // dialog to show that same password.
        rule.await { backend.users["ivan"] != null }
        rule.waitForText("Пароль: " + backend.users["ivan"]!!.password)
        click("Готово")
        // Sorted by name, the new user's card comes first.
        rule.waitForText("Іван Новий")
        // Several cards have a "Права" button, so index 0 picks the first card, which is the new
        // user's.
        rule.onAllNodesWithText("Права")[0].performClick()
        // The rights list's rows are indented; the More screen's tiles (still composed while the clock is held) are not.
        click("  Воронка")
        click("  Візити")
        click("Зберегти")
        // Waits until the server holds perms for ivan, which shows that the save arrived.
        rule.await { backend.users["ivan"]!!.perms != null }
        // The first password is kept so the wait below can tell when the server has replaced it.
        val created = backend.users["ivan"]!!.password
        rule.onAllNodesWithText("Новий пароль")[0].performClick()
        click("Згенерувати")
        rule.await { backend.users["ivan"]!!.password != created }
        val password = backend.users["ivan"]!!.password
        // The dialog must show the newly generated password, not the one given at creation.
        rule.waitForText("Пароль: $password")
        click("Готово")

        rule.onNodeWithContentDescription("Назад").performClick()
        rule.openTile("Профіль")
        click("Вийти")
        // Only the regenerated password is used here, because the server keeps only the latest
        // password.
        rule.logIn("ivan", password)
        rule.waitForText("Огляд")
        rule.openMore()
        // The two rows clicked in the rights list are exactly the sections ivan must not see,
        // while "Заявки" must stay visible. Waiting on both conditions avoids reading the menu
        // before it has settled.
        rule.await { rule.shows("Заявки") && !rule.shows("Воронка") }
        // The users tile must also be missing for a non-admin.
        assertFalse(rule.shows("Візити") || rule.shows("Користувачі"))
    }

    @Test
    fun aTakenLoginIsRefusedAndTheDialogStays() {
        createUser("Ще Марко", "manager")
        // "manager" already exists, so the refusal must arrive as a toast.
        rule.await { ShadowToast.getTextOfLatestToast() == "Логін уже зайнятий" }
        // The count stays at the two users the test started with, so the refused create added
        // nobody.
        assertEquals(2, backend.users.size)
        // The dialog title must still be shown, meaning the form stays open after the refusal.
        rule.waitForText("Новий користувач")
    }

    @Test
    fun aDeletedUserIsGoneFromTheListAndTheServer() {
        // The admin's own card has no delete.
        click("Видалити")
        // The deletion happens only after this confirmation step.
        click("Так, видалити")
        rule.await { !rule.shows("Марко Менеджер") }
        // The card disappearing is not enough: the server must also have dropped the user.
        assertNull(backend.users["manager"])
    }
}
