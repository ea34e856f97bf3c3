package systems.ellavel.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.core.view.descendants
import backend.Backend
import backend.Call
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import systems.ellavel.app.data.CredentialStore
import systems.ellavel.app.data.ServiceLocator
import systems.ellavel.app.data.SessionStore
import systems.ellavel.app.ui.UserSession

/** Starts the backend stand-in with the demo data and points a freshly built ServiceLocator at it, signed out. */
fun startStandIn(): Backend {
    // The path is relative, so it resolves against the working directory the tests run in.
    val backend = Backend(File("stubs/backend/demo.json"))
    val url = backend.start()
    val ctx = RuntimeEnvironment.getApplication()
    // The store is cleared first so that the URL and settings written after it are the ones the
    // app starts with.
    runBlocking { SessionStore(ctx).run { clear(); setBaseUrl(url); setNotifEnabled(true); setThemeMode("dark"); setNavSide(true) } }
    CredentialStore(ctx).clear()
    UserSession.clear()
    // Built last, so it starts from the stores as just written: no credentials, no user, the new
    // base URL.
    ServiceLocator.init(ctx)
    return backend
}

/**
 * Lets one frame pass. State written outside a composition (a ViewModel's coroutine) reaches Compose
 * through apply notifications that Compose's process-wide sender posts on the main looper; after the
 * first test Robolectric's reset of that looper has dropped the sender, so they are sent here.
 */
fun ComposeTestRule.frame() {
    // Sent before the frame is advanced, so that frame already recomposes with the pending state.
    Snapshot.sendApplyNotifications()
    mainClock.advanceTimeByFrame()
    waitForIdle()
}

/**
 * Waits for the screen to satisfy [condition], a frame at a time. The clock is driven by hand: a
 * spinner's endless animation never lets Compose idle, and the busy wait on the main thread that
 * follows keeps the in-process backend stand-in from answering.
 */
fun ComposeTestRule.await(condition: () -> Boolean) {
    // Auto-advance stays off after this returns, so later steps only move the clock through
    // frame() unless they turn it on again.
    mainClock.autoAdvance = false
    // 600 tries with a 50 ms sleep each is at least 30 s of wall time. The sleep gives the
    // backend's threads time to answer.
    repeat(600) { frame(); if (condition()) return; Thread.sleep(50) }
    // The failure lists every visible text so the screen it stopped on can be read from the log.
    error("the screen never got there: " + textsOnScreen())
}

/**
 * Runs [steps] while the stand-in answers the calls of [script] that [late] picks only after the
 * calls that follow them, as a busy server may; then gives the late answers time to reach the screen.
 */
fun ComposeTestRule.answerLate(backend: Backend, script: String, late: (Call) -> Boolean, steps: () -> Unit) {
    val released = AtomicBoolean(false)
    val answered = AtomicBoolean(false)
    // Taken before the route is replaced, so calls not picked by [late] still get the original
    // answers. The !! throws if [script] has no route.
    val handler = backend.routes[script]!!
    // For a late call, answered is set only once the original handler has produced its answer.
    backend.route(script) { c -> if (late(c)) { backend.answerLate { released.get() }; handler(c).also { answered.set(true) } } else handler(c) }
    steps()
    // Set only after all the steps have run, so every late answer comes after the calls those
    // steps made.
    released.set(true)
    await { answered.get() }
    // 20 frames with 50 ms each, about a second, for the late answers to be drawn.
    repeat(20) { frame(); Thread.sleep(50) }
}

/**
 * Substring match: true if any node's text contains [text].
 */
fun ComposeTestRule.shows(text: String) = onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

fun ComposeTestRule.waitForText(text: String) = await { shows(text) }

/** Signs in on the login screen as a user does. */
fun ComposeTestRule.logIn(login: String, password: String) {
    waitForText("Увійти")
    onNodeWithText("Акаунт").performTextReplacement(login)
    onNodeWithText("Пароль").performTextReplacement(password)
    // This frame lets the typed text reach the fields' state before the button reads it.
    frame()
    onNodeWithText("Увійти").performClick()
}

/** Opens the "Ще" tab (the app starts on the dashboard) and waits until its grid is the only scrolling list. */
fun ComposeTestRule.openMore() = await {
    // The tab's label shows in the bar, then also in the top bar and the screen's header. A tap can
    // miss while the bar is laid out anew (the profile narrows the tabs), so it is repeated.
    val labels = onAllNodesWithText("Ще").fetchSemanticsNodes().size
    // Only the bar's label is shown, so the tab is not open yet.
    if (labels == 1) onAllNodesWithText("Ще")[0].performClick()
    // No spinner of the screen it leaves may remain, as the grid is scrolled with the clock running.
    labels == 3 && onAllNodes(hasScrollAction()).fetchSemanticsNodes().size == 1 &&
        onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty()
}

/** Opens a tile of the More screen, scrolling the grid to it. */
fun ComposeTestRule.openTile(label: String) {
    openMore()
    mainClock.autoAdvance = true // the scroll is animated frame by frame
    onNode(hasScrollAction()).performScrollToNode(hasText(label))
    // Back to a hand-driven clock for the tap and for any await that follows.
    mainClock.autoAdvance = false
    onNodeWithText(label).performClick()
}

/**
 * Lets frames pass in an open dialog. The test host lays out a dialog's window only once: a layout
 * that its Compose root asks for later (a text field animating or taking text) is done here, as a
 * device's next frame would do it, since until then Compose never gets idle.
 */
@OptIn(ExperimentalComposeUiApi::class)
fun ComposeTestRule.dialogFrames() = repeat(20) {
    // Work posted to the main looper runs before the clock moves, as it would ahead of a device's
    // frame.
    shadowOf(Looper.getMainLooper()).idle()
    mainClock.advanceTimeByFrame()
    (ShadowDialog.getLatestDialog().window!!.decorView as ViewGroup).descendants
        .filterIsInstance<ViewRootForTest>().filter { it.hasPendingMeasureOrLayout }.forEach { it.measureAndLayoutForTest() }
}

/** Every text that the screen's windows show, in order. */
fun ComposeTestRule.textsOnScreen(): List<String> = onAllNodes(isRoot()).fetchSemanticsNodes().flatMap { root ->
    fun walk(n: SemanticsNode): List<String> =
        n.config.getOrElse(SemanticsProperties.Text) { emptyList() }.map { it.text } + n.children.flatMap(::walk)
    // Depth first, a parent before its children, which gives the on-screen order the rule relies
    // on.
    walk(root)
}

/**
 * Draws the node's window (real pixels under @GraphicsMode(NATIVE)) cropped to the node. The library's
 * captureToImage() waits on a looper that Robolectric keeps paused.
 */
fun SemanticsNodeInteraction.drawToBitmap(): Bitmap {
    val node = fetchSemanticsNode()
    // This is the root view of the node's own window, so nodes in a dialog are drawn from the
    // dialog's window.
    val window = (node.root as ViewRootForTest).view.rootView
    val full = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
    window.draw(Canvas(full))
    val b = node.boundsInWindow
    // The bounds are cut to whole pixels, e.g. a left edge of 10.7 starts at 10. Bounds that reach
    // outside the window make createBitmap throw.
    return Bitmap.createBitmap(full, b.left.toInt(), b.top.toInt(), b.width.toInt(), b.height.toInt())
}

/**
 * The path is relative to the working directory, and a file of the same name is overwritten. The
 * quality argument has no effect for PNG.
 */
fun Bitmap.savePng(name: String): File =
    File("target/screenshots").apply { mkdirs() }.resolve(name).also { f -> f.outputStream().use { compress(Bitmap.CompressFormat.PNG, 100, it) } }
