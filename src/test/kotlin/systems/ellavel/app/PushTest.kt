/*
 * Tests push handling without any screen: registering the token for the session user, a push that
 * posts a notification carrying a link, and an app-update push. push builds a
 * FirebaseMessagingService message intent whose extras carry the data pairs and runs
 * EllavelMessagingService on it through Robolectric. The posted notifications are then read back
 * from the shadow NotificationManager, and the backend's fcm_tokens records show what registration
 * sent.
 */
package systems.ellavel.app

import android.app.NotificationManager
import android.content.Intent
import backend.Backend
import backend.str
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import systems.ellavel.app.data.FcmRegistrar
import systems.ellavel.app.data.ServiceLocator

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private lateinit var backend: Backend
    /**
     * These are getters, so every use looks up the current application and its service.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val manager get() = app.getSystemService(NotificationManager::class.java)!!

    @Before
    fun setUp() { backend = startStandIn() }

    @After
    fun tearDown() = backend.stop()

    /**
     * Login and token pairs in stored order, ready to compare with an expected list.
     */
    private fun tokens() = backend.records["fcm_tokens"].orEmpty().map { it.str("login") to it.str("token") }

    private fun push(vararg data: Pair<String, String>) {
        val intent = Intent(FirebaseMessagingService.ACTION_MESSAGE).apply { data.forEach { (k, v) -> putExtra(k, v) } }
        // create and then startCommand deliver the intent to the service the way a started service
        // receives it.
        Robolectric.buildService(EllavelMessagingService::class.java, intent).create().startCommand(0, 1)
    }

    @Test
    fun registerHandsThisDevicesTokenToTheSessionUser() = runBlocking {
        assertTrue(ServiceLocator.authRepository.login("manager", "manager123"))
        FcmRegistrar.register()
        // The stored token is the device's FirebaseMessaging token, filed under the login of the
        // signed-in manager.
        assertEquals(listOf("manager" to FirebaseMessaging.getInstance().token), tokens())
        FcmRegistrar.unregister()
        assertEquals(emptyList<Pair<String, String>>(), tokens())
        // With notifications off, register adds no token; the setting is switched back on before
        // the assertion, which still finds none.
        ServiceLocator.sessionStore.setNotifEnabled(false)
        FcmRegistrar.register()
        ServiceLocator.sessionStore.setNotifEnabled(true)
        assertEquals(emptyList<Pair<String, String>>(), tokens())
    }

    @Test
    fun aPushWithALinkPostsANotificationThatOpensIt() {
        assertNotNull(manager.getNotificationChannel(CHANNEL_ID))
        val url = "/chats?tab=sitechat&vid=v42"
        push("title" to "Новий чат", "body" to "Добрий день", "url" to url)
        // The notification id is derived from the url, and the same id is used below to check the
        // cancellation.
        val id = notificationIdForUrl(url)!!
        val posted = shadowOf(manager).getNotification(id)
        assertEquals("Новий чат", shadowOf(posted).contentTitle)
        val tap = shadowOf(posted.contentIntent).savedIntent
        assertEquals(url, tap.getStringExtra(EXTRA_DEEPLINK_URL))
        // The url's vid value v42 becomes the visitor of the site-chat deep link.
        assertEquals(Deeplink.SiteChat("v42"), parseDeeplink(tap))
        // Cancelling the site chat for v42 removes the notification that was posted under the
        // url's id.
        EllavelNotifications.cancelSiteChat(app, "v42")
        assertNull(shadowOf(manager).getNotification(id))
    }

    @Test
    fun anAppUpdatePushOpensTheUpdate() {
        push("body" to "Доступна нова версія", "kind" to "app_update")
        // single requires the update push, which carries no url, to post exactly one notification.
        val posted = shadowOf(manager).allNotifications.single()
        assertEquals(Deeplink.AppUpdate, parseDeeplink(shadowOf(posted.contentIntent).savedIntent))
    }
}
