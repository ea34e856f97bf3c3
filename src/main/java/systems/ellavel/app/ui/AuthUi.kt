package systems.ellavel.app.ui

/** Стан входу. */
sealed interface AuthUi {
    /** Триває перевірка входу. */
    data object Checking : AuthUi
    data object Unauthenticated : AuthUi
    data object Authenticated : AuthUi
}
