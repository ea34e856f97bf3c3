package systems.ellavel.app.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** The app's one preferences file, read and written by [SessionStore]. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "session")
