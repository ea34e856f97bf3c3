/*
 * Tests the profile and settings screens: changing the password, choosing the light theme, and
 * turning notifications off. GraphicsMode NATIVE makes Robolectric draw real pixels, which the
 * theme test samples from the root bitmap. Every test signs in as admin first. changePassword
 * opens the Профіль tile and submits the current and new passwords, and each caller checks the
 * outcome itself.
 */
package systems.ellavel.app

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import backend.Backend
import kotlinx.coroutines.runBlocking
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
import org.robolectric.annotation.GraphicsMode
import systems.ellavel.app.data.ServiceLocator

/** Profile and settings through MainActivity, signed in as the demo admin. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-mdpi")
class ProfileSettingsTest {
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

    private fun changePassword(old: String, new: String) {
        rule.openTile("Профіль")
        rule.waitForText("Зміна пароля")
        rule.onNodeWithText("Поточний пароль").performTextReplacement(old)
        rule.onNodeWithText("Новий пароль").performTextReplacement(new)
        rule.frame()
        rule.onNodeWithText("Змінити пароль").performClick()
    }

    @Test
    fun aChangedPasswordIsTheOneThatLogsIn() {
        changePassword("admin123", "s3cret!")
        rule.waitForText("Пароль змінено")
        // After logging out, the old password must be refused and the new one must sign in.
        rule.onNodeWithText("Вийти").performClick()
        rule.logIn("admin", "admin123")
        rule.waitForText("Невірний логін або пароль")
        rule.logIn("admin", "s3cret!")
        rule.waitForText("Огляд")
    }

    @Test
    fun aWrongOldPasswordShowsTheServersError() {
        changePassword("nope", "s3cret!")
        rule.waitForText("Невірний поточний пароль")
        // When the current password given is wrong, the stored user keeps its old password.
        assertEquals("admin123", backend.users["admin"]!!.password)
    }

    @Test
    fun theLightThemeIsStoredAndShown() {
        // Samples one pixel near the bottom left; at mdpi 1dp is 1px, so y 880 lies inside the
        // 891-pixel window. Luminance below 0.1 counts as dark and above 0.9 as light.
        fun background() = Color(rule.onRoot().drawToBitmap().getPixel(5, 880)).luminance()
        // The app starts with a dark background.
        assertTrue(background() < 0.1f)
        rule.openTile("Налаштування")
        rule.waitForText("Світла")
        rule.onNodeWithText("Світла").performClick()
        // The stored choice is checked first, read synchronously through runBlocking.
        rule.await { runBlocking { ServiceLocator.sessionStore.themeMode() } == "light" }
        // The app reads the stored mode back through its flow: the light theme shows a few frames later.
        rule.await { background() > 0.9f }
    }

    @Test
    fun notificationsOffUnregistersTheToken() {
        // Signing in registered exactly one token.
        assertEquals(1, backend.records["fcm_tokens"].orEmpty().size)
        rule.openTile("Налаштування")
        rule.waitForText("Сповіщення")
        rule.onNode(isToggleable()).performClick()
        rule.await { backend.records["fcm_tokens"].orEmpty().isEmpty() }
        // The notification setting is stored as off as well, not only the token removed.
        assertTrue(runBlocking { !ServiceLocator.sessionStore.notifEnabled() })
    }
}
