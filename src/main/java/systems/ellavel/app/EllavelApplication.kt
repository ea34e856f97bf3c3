package systems.ellavel.app

import android.app.Application
import systems.ellavel.app.data.ServiceLocator

class EllavelApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Инициализация зависимостей приложения.
        ServiceLocator.init(this)
        // Канал уведомлений заводим при старте приложения.
        ensureChannel(this)
    }
}
