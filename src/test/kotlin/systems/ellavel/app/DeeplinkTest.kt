/*
 * Checks how deep-link addresses and launch intents are parsed into Deeplink values, and which
 * notification ids follow from them, with no activity involved. Robolectric runs the class so that
 * Intent and Uri work on the JVM.
 */
package systems.ellavel.app

import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeeplinkTest {

    @Test
    fun urlsMapToTheirSections() {
        // Full addresses and bare paths parse alike, and the telegram key is percent-decoded, so
        // "u%3A7" becomes "u:7".
        assertEquals(Deeplink.Viber("380501234567"), parseDeeplinkUrl("https://crm.example/chats?tab=viber&phone=380501234567"))
        assertEquals(Deeplink.SiteChat("v42"), parseDeeplinkUrl("/chats?tab=sitechat&vid=v42"))
        assertEquals(Deeplink.Telegram("u:7"), parseDeeplinkUrl("/chats?tab=telegram&key=u%3A7"))
        assertEquals(Deeplink.Crm("c1"), parseDeeplinkUrl("/chats?tab=crm&id=c1"))
        assertEquals(Deeplink.Leads, parseDeeplinkUrl("/chats?tab=leads"))
        assertEquals(Deeplink.AppUpdate, parseDeeplinkUrl("/?appupdate=1"))
        assertEquals(Deeplink.TeamChat, parseDeeplinkUrl("/chats?teamchat=1"))
    }

    @Test
    fun missingIdsAndUnknownLinks() {
        assertNull(parseDeeplinkUrl(null))
        // Blank input and a path with no recognised query both give null.
        assertNull(parseDeeplinkUrl("  "))
        assertNull(parseDeeplinkUrl("/chats"))
        // A missing id is handled per channel: crm gives null, viber and an empty sitechat id fall
        // back to the chats list, and telegram keeps an empty key.
        assertNull(parseDeeplinkUrl("/chats?tab=crm"))
        assertEquals(Deeplink.ChatsFallback, parseDeeplinkUrl("/chats?tab=viber"))
        assertEquals(Deeplink.ChatsFallback, parseDeeplinkUrl("/chats?tab=sitechat&vid="))
        assertEquals(Deeplink.Telegram(""), parseDeeplinkUrl("/chats?tab=telegram"))
        // teamchat wins over appupdate and tab, appupdate over tab.
        assertEquals(Deeplink.TeamChat, parseDeeplinkUrl("/chats?tab=leads&appupdate=1&teamchat=1"))
        assertEquals(Deeplink.AppUpdate, parseDeeplinkUrl("/chats?tab=leads&appupdate=1"))
    }

    @Test
    fun intentSourcesInOrder() {
        assertNull(parseDeeplink(null))
        // One intent carrying all three sources shows their order: the EXTRA_DEEPLINK_URL extra
        // wins, then the "url" extra, then the intent's data.
        val all = Intent()
            .putExtra(EXTRA_DEEPLINK_URL, "/chats?tab=leads")
            .putExtra("url", "/chats?tab=crm&id=c1")
            .setData(Uri.parse("https://crm.example/chats?tab=viber&phone=1"))
        assertEquals(Deeplink.Leads, parseDeeplink(all))
        // Intent(all) is a copy, so removing extras from it leaves all intact for the next lines.
        assertEquals(Deeplink.Crm("c1"), parseDeeplink(Intent(all).apply { removeExtra(EXTRA_DEEPLINK_URL) }))
        assertEquals(Deeplink.Viber("1"), parseDeeplink(Intent(all).apply { removeExtra(EXTRA_DEEPLINK_URL); removeExtra("url") }))
        // A "kind" extra of app_update wins over every address the intent carries.
        assertEquals(Deeplink.AppUpdate, parseDeeplink(Intent(all).putExtra("kind", "app_update")))
        assertNull(parseDeeplink(Intent()))
    }

    @Test
    fun notificationIdsPerThread() {
        // Each thread's id comes from its channel's own id function; telegram without a key and
        // tabs without a thread give no id.
        assertEquals(viberNotifId("1"), notificationIdForUrl("/chats?tab=viber&phone=1"))
        assertEquals(siteChatNotifId("v1"), notificationIdForUrl("/chats?tab=sitechat&vid=v1"))
        assertEquals(telegramNotifId("k"), notificationIdForUrl("/chats?tab=telegram&key=k"))
        assertNull(notificationIdForUrl("/chats?tab=telegram"))
        assertNull(notificationIdForUrl("/chats?tab=leads"))
        // The same key in another channel is another notification.
        assertNotEquals(viberNotifId("k"), telegramNotifId("k"))
    }
}
