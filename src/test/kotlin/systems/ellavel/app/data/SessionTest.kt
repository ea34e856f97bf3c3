package systems.ellavel.app.data

import backend.Backend
import backend.fail
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import systems.ellavel.app.startStandIn

@RunWith(RobolectricTestRunner::class)
class SessionTest {
    private lateinit var backend: Backend
    /**
     * Counts requests to stat.php, through the wrapper installed in setUp.
     */
    private var logins = 0
    private val auth get() = ServiceLocator.authRepository
    private val creds get() = ServiceLocator.credentialStore

    @Before
    fun setUp() {
        backend = startStandIn()
        // The original handler is kept, because `route` replaces the script's entry in the map.
        // The wrapper counts the request and then delegates to it.
        val login = backend.routes["stat.php"]!!
        backend.route("stat.php") { logins++; login(it) }
    }

    @After
    fun tearDown() = backend.stop()

    private fun awaitCookie(): String {
        // Polls up to 100 times, 20 ms apart, which is about 2 seconds, because the cookie may not
        // be stored yet when login returns.
        repeat(100) { runBlocking { ServiceLocator.sessionStore.cookie() }?.let { return it }; Thread.sleep(20) }
        error("session cookie never persisted")
    }

    @Test
    fun logInKeepsCredentialsOnlyAfterAGoodPassword() = runBlocking {
        // On a wrong password the server answers 403, and nothing may be stored.
        assertFalse(auth.login("admin", "wrong"))
        assertNull(creds.login())
        assertTrue(auth.login("admin", "admin123"))
        assertEquals("admin", creds.login())
        // The signed-in user's name comes from me.php.
        assertEquals("Олена Адмін", auth.me()!!.name)
    }

    @Test
    fun sessionSurvivesARestart() = runBlocking {
        assertTrue(auth.login("manager", "manager123"))
        assertTrue(awaitCookie().startsWith("PHPSESSID="))
        creds.clear() // only the stored cookie may carry the session over
        // Building the locator again with the same application stands in for an app restart.
        ServiceLocator.init(RuntimeEnvironment.getApplication())
        assertTrue(auth.isLoggedIn())
        // The manager's sub-rights for "crm" come back through me.php, which shows the session is
        // alive.
        assertEquals(listOf("list", "feed"), auth.me()!!.perms!!.sub!!["crm"])
    }

    @Test
    fun theSessionCookieStaysWithItsServer() = runBlocking {
        assertTrue(auth.login("admin", "admin123"))
        val sent = mutableListOf<String?>()
        val login = backend.routes["stat.php"]!!
        // The wrapper is installed only after the first login, so `sent` records only what the
        // next login sends.
        backend.route("stat.php") { sent += it.sessionId; login(it) }
        val store = ServiceLocator.sessionStore
        store.setBaseUrl(store.baseUrl().replace("127.0.0.1", "localhost"))
        auth.login("admin", "admin123")
        // The first login request to the new host must carry no session id.
        assertNull(sent.first())
    }

    @Test
    fun forgottenSessionIsRenewedSilently() = runBlocking {
        assertTrue(auth.login("admin", "admin123"))
        // The server forgets every session, so the next me.php gets 403 "auth".
        backend.endSessions()
        // Reset so that only the renewal login is counted.
        logins = 0
        assertEquals("admin", auth.me()!!.role)
        // Exactly one silent login, after which the retried me.php succeeds.
        assertEquals(1, logins)
    }

    @Test
    fun withoutASavedPasswordNoReloginIsTried() = runBlocking {
        assertTrue(auth.login("admin", "admin123"))
        // With no stored password there is nothing to log in with again.
        creds.clear()
        backend.endSessions()
        logins = 0
        assertNull(auth.me())
        // No login may be attempted at all.
        assertEquals(0, logins)
    }

    @Test
    fun rightsDenialsPassThroughWithoutRelogin() = runBlocking {
        assertTrue(auth.login("admin", "admin123"))
        logins = 0
        // A 403 with another message than "auth" must be treated as a rights denial, not as an
        // ended session.
        backend.route("me.php") { fail(403, "Немає доступу до розділу") }
        assertNull(auth.me())
        backend.route("tg_media.php") { fail(403, "auth") }
        // Here even the "auth" message on a still valid session leads to no login, as the 0 below
        // requires.
        assertNull(ServiceLocator.telegramRepository.mediaBytes("u:1", 5))
        assertEquals(0, logins)
    }

    @Test
    fun aRightsDenialAfterARenewedSessionKeepsTheCredentials() = runBlocking {
        assertTrue(auth.login("admin", "admin123"))
        // The first me.php fails for lack of a session, so one login follows; the retry then hits
        // the rights denial.
        backend.endSessions()
        backend.route("me.php") { fail(403, "Немає доступу до розділу") }
        assertNull(auth.me())
        // A rights denial after a successful renewal must leave the saved password in place.
        assertEquals("admin123", creds.password())
    }

    @Test
    fun stillDeniedAfterReloginDropsCredentialsAndCookie() = runBlocking {
        assertTrue(auth.login("admin", "admin123"))
        awaitCookie()
        // The handler denies with "auth" even on a valid session, so the renewal cannot help.
        backend.route("me.php") { fail(403, "auth") }
        assertNull(auth.me())
        // Two logins: the first one in this test plus one retry. The counter was not reset, so
        // both are counted.
        assertEquals(2, logins)
        assertNull(creds.password())
        // After the failed renewal both the password and the cookie must be gone.
        assertNull(ServiceLocator.sessionStore.cookie())
    }
}
