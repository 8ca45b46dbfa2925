/*
 * Pulls history, favourites and custom lists from the cloud while copying the cloud OpenSubtitles
 * credentials into preferences, all at the same time. It waits for all four tasks, then refreshes
 * the home screen on the main thread. Each task swallows its own exceptions, so one failed pull
 * does not cancel the others or block the refresh.
 */
package app.main.tasks

import com.telnenex.lit_iptv.ui.main.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

internal class StartupCloudPull(private val activity: MainActivity) {
    suspend fun CoroutineScope.execute() {
        listOf(
            async {
                try {
                    activity.historySync.pullFromCloud()
                } catch (e: Exception) {
                }
            },
            async {
                try {
                    activity.favoritesSync.pullFromCloud()
                } catch (e: Exception) {
                }
            },
            async {
                try {
                    activity.customListsSyncLazy.value.pullFromCloud()
                } catch (e: Exception) {
                }
            },
            async {
                val openSubCreds = try {
                    activity.firestoreSyncLazy.value.getOpenSubtitlesCredentials()
                } catch (e: Exception) {
                    return@async
                }
                try {
                    // Cloud credentials are copied only when no username is stored locally, so
                    // this never replaces an existing local username.
                    if (openSubCreds != null && activity.getPrefs().getOpensubUsername() == null) {
                        val prefs = activity.getPrefs()
                        // The pair's first element is used as the username and the second as the
                        // password; a non-String value throws and is swallowed below.
                        prefs.prefs.edit().putString("opensub_username", openSubCreds.first as String).apply()
                        prefs.prefs.edit().putString("opensub_password", openSubCreds.second as String).apply()
                    }
                } catch (e: Exception) {
                }
            }
        ).forEach { it.await() }

        withContext(Dispatchers.Main) {
            HomeRefreshCoroutine(activity, null).invoke(this, null)
        }
    }
}
