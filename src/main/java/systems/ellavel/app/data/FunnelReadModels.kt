package systems.ellavel.app.data

// Message shown in place of the funnel section when it cannot be loaded.
const val FUNNEL_UNAVAILABLE = "Розділ недоступний — оновіть сервер"
