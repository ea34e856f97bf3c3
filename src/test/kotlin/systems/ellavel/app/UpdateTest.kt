package systems.ellavel.app

import android.app.DownloadManager
import android.content.Intent
import android.os.Looper
import android.provider.OpenableColumns
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import backend.Backend
import backend.json
import java.io.File
import java.net.URL
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import systems.ellavel.app.data.ServiceLocator

/** The app-update banner through MainActivity, against the stand-in's releases. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-mdpi")
class UpdateTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private lateinit var backend: Backend
    private lateinit var activity: ActivityController<MainActivity>
    /**
     * A getter, so each read returns the application Robolectric currently runs.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        backend = startStandIn()
        // This must follow startStandIn, which initialises the ServiceLocator whose session store
        // it resets.
        forgetChecks()
    }

    @After
    fun tearDown() { activity.pause().stop().destroy(); forgetChecks(); backend.stop() }

    /** The cached answer and the postponed version outlive a test in the process's DataStore. */
    private fun forgetChecks() = runBlocking { ServiceLocator.sessionStore.run { setUpdateCheckedAt(0); setUpdateSkippedCode(0) } }

    private fun publish(code: Int, version: String, notes: String, force: Boolean = false) {
        backend.records["app_version"]!!.add(JsonObject(mapOf("version" to json(version), "code" to json(code),
            "url" to json("download/ellavel-$version.apk"), "notes" to json(notes), "force" to json(force))))
    }

    private fun launchSignedIn() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(app).clearNextStartedActivities() // the notification permission prompt
        rule.logIn("admin", "admin123")
        rule.waitForText("Огляд")
    }

    /**
     * Starts the download from the banner and plays the download manager's part: the file is fetched
     * from the URL of the one enqueued request, stored where it asks, and the request ends with [status].
     */
    private fun download(status: Int): ByteArray {
        rule.onNodeWithText("Оновити").performClick()
        rule.waitForText("Завантаження…")
        val manager = app.getSystemService(DownloadManager::class.java)!!
        // Exactly one request was enqueued, so the first row of the query below is that request.
        assertEquals(1, shadowOf(manager).requestCount)
        val id = manager.query(DownloadManager.Query()).use { it.moveToFirst(); it.getLong(it.getColumnIndexOrThrow(DownloadManager.COLUMN_ID)) }
        val request = shadowOf(shadowOf(manager).getRequest(id))
        // Worked: a release published as 2.42.0 gives the path download/ellavel-2.42.0.apk, which
        // is prefixed with backend.baseUrl.
        assertEquals(backend.baseUrl + "download/ellavel-2.42.0.apk", request.uri.toString())
        val apk = URL(request.uri.toString()).readBytes()
        // The file is written to the destination the app set on its request, so the app's
        // completion handling finds it there.
        File(request.destination.path!!).writeBytes(apk)
        request.status = status
        // The app learns of the finished download only from this broadcast. The status set above
        // decides whether it installs or reports a failure.
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        // Idling the main looper delivers the broadcast and runs its handling before the caller
        // checks the results.
        shadowOf(Looper.getMainLooper()).idle()
        return apk
    }

    @Test
    fun aNewerVersionIsDownloadedAndInstalledThroughTheFileProvider() {
        // Published as release 127, version 2.42.0; the banner then shows its version and notes.
        publish(127, "2.42.0", "Швидші чати")
        launchSignedIn()
        rule.waitForText("Швидші чати")
        assertTrue(rule.shows("Доступна нова версія 2.42.0"))
        val apk = download(DownloadManager.STATUS_SUCCESSFUL)

        // The first activity the app starts after a successful download is the installer's view
        // intent.
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("systems.ellavel.native.fileprovider", install.data!!.authority)
        // The provider hands out the downloaded file.
        val size = app.contentResolver.query(install.data!!, arrayOf(OpenableColumns.SIZE), null, null, null)!!.use { it.moveToFirst(); it.getLong(0) }
        // The provider serves exactly as many bytes as were downloaded.
        assertEquals(apk.size.toLong(), size)
        // After the install is started, the banner's update text shows again.
        rule.waitForText("Оновити")
    }

    @Test
    fun aFailedDownloadOffersTheBrowser() {
        publish(127, "2.42.0", "")
        launchSignedIn()
        rule.waitForText("Доступна нова версія 2.42.0")
        download(DownloadManager.STATUS_FAILED)
        rule.waitForText("Не вдалося завантажити файл у застосунку")
        // A failed download starts no install.
        assertNull(shadowOf(app).nextStartedActivity)
        rule.onNodeWithText("Відкрити у браузері").performClick()
        val browser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        // The browser is opened on the absolute download URL.
        assertEquals(backend.baseUrl + "download/ellavel-2.42.0.apk", browser.dataString)
    }

    @Test
    fun noBannerWithoutANewerVersionAPostponedOneHidesAForcedOneStays() {
        launchSignedIn()
        // Waits until the startup check has recorded its time, so the banner's absence below is
        // seen after a check and not before one.
        rule.await { runBlocking { ServiceLocator.sessionStore.updateCheckedAt() } != 0L }
        rule.frame()
        // With only the demo data's releases, no banner shows.
        assertFalse(rule.shows("Оновити"))

        // A push about the update makes the app ask the server now.
        fun pushAboutTheUpdate() = activity.newIntent(Intent().putExtra("kind", "app_update"))
        publish(127, "2.42.0", "")
        // newIntent delivers the push to the running activity, as a tapped notification would.
        pushAboutTheUpdate()
        rule.waitForText("Доступна нова версія 2.42.0")
        // Postponing hides the banner and stores the postponed code, 127.
        rule.onNodeWithContentDescription("Пізніше").performClick()
        rule.await { !rule.shows("Оновити") }
        assertEquals(127, runBlocking { ServiceLocator.sessionStore.updateSkippedCode() })

        // Code 128 is not the postponed 127, and with force set the banner keeps showing.
        publish(128, "2.43.0", "Стара версія більше не працює", force = true)
        pushAboutTheUpdate()
        rule.waitForText("Потрібне оновлення до 2.43.0")
        // A forced update offers no control to postpone it.
        assertEquals(0, rule.onAllNodes(hasContentDescription("Пізніше")).fetchSemanticsNodes().size)
    }
}
