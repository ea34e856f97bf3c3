package systems.ellavel.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start: runs the app in its host, Robolectric, against the backend stand-in and its demo data.
 * Not part of the test run: `mvn -B test -Dtest=Start` (README); `-Dlogin=admin -Dpassword=admin123`
 * signs in first. Prints the texts on screen and saves target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-mdpi")
class Start {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun start() {
        // Started before the activity, so the app's first calls already reach the backend.
        val backend = startStandIn()
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.waitForText("Увійти")
            System.getProperty("login")?.let {
                // A missing password is sent as an empty string.
                rule.logIn(it, System.getProperty("password").orEmpty())
                // A sign-in that fails or stalls does not end the run. The texts and screenshot
                // then show where it stopped.
                runCatching { rule.await { !rule.shows("Акаунт") } }
                runCatching { rule.waitForText("Візити") }
            }
            rule.waitForIdle()
            println("On screen: " + rule.textsOnScreen().joinToString(" | "))
            println("Screenshot: " + rule.onRoot().drawToBitmap().savePng("start.png"))
        }
        backend.stop()
    }
}
