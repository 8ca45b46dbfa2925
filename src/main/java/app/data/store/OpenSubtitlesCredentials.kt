package app.data.store

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** The saved OpenSubtitles username and password, read again on each collection; null when unset. */
class OpenSubtitlesCredentials(val prefs: PreferencesStore) {
    val flow: Flow<Pair<String, String>?> = flow {
        val username = prefs.getOpensubUsername()
        val password = prefs.prefs.getString("opensub_password", null)
        emit(if (username.isNullOrEmpty() || password.isNullOrEmpty()) null else Pair(username, password))
    }
}
