package systems.ellavel.app

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import systems.ellavel.app.data.ServiceLocator
import systems.ellavel.app.ui.EllavelApp
import systems.ellavel.app.ui.theme.EllavelTheme

class MainActivity : ComponentActivity() {

    // Android 13+ требует runtime-разрешение на показ уведомлений.
    private val notificationPermission: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { /* результат игнорируем */ }

    /** Диплинк из последнего интента (тап по push). [EllavelApp] реагирует на него. */
    private val deeplink = mutableStateOf<Deeplink?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestNotificationPermissionIfNeeded()
        // The link is set before setContent, so the first composition already sees the link from a
        // cold start; a recreated activity has handled it already.
        if (savedInstanceState == null) deeplink.value = parseDeeplink(intent)
        setContent {
            // Тема из настроек. По умолчанию тёмная.
            val themeMode by ServiceLocator.sessionStore.themeModeFlow
                .collectAsState(initial = "dark")
            // Any value other than "light", including unknown ones, gives the dark theme.
            EllavelTheme(darkTheme = themeMode != "light") {
                Surface(Modifier.fillMaxSize()) {
                    // Clearing to null matters because mutableStateOf ignores an equal value, so a
                    // repeated tap on the same link would otherwise not notify EllavelApp.
                    EllavelApp(deeplink = deeplink.value, onDeeplinkConsumed = { deeplink.value = null })
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Without setIntent, getIntent keeps returning the intent that first started the activity.
        setIntent(intent)
        val d = parseDeeplink(intent)
        // An intent without a deeplink leaves a pending one in place instead of clearing it.
        if (d != null) deeplink.value = d
    }

    private fun requestNotificationPermissionIfNeeded() {
        // Notification permission is requested at runtime only from API 33; older versions need no
        // prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }
}
