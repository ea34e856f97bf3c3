package systems.ellavel.app.data

/** The app-update check (app_version.php). */
class UpdateRepository(private val api: ApiService)
