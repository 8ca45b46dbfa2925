package app.main.tasks

import app.home.HomeFragment
import com.telnenex.lit_iptv.R
import com.telnenex.lit_iptv.ui.main.MainActivity
import kotlinx.coroutines.delay

/** Pulls history and favorites, waits, then refreshes the home fragment if it is shown. */
internal class PullAndRefreshHome(private val activity: MainActivity) {
    suspend fun execute() {
        try { activity.historySync.pullFromCloud() } catch (e: Exception) {}
        try { activity.favoritesSync.pullFromCloud() } catch (e: Exception) {}
        delay(1000)
        // The fragment is looked up after the delay, so only the one shown now is refreshed.
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.tab_content_container)
        if (fragment is HomeFragment) {
            // runOnUiThread runs the refresh at once on the UI thread, otherwise posts it there.
            activity.runOnUiThread { fragment.loadSections() }
        }
    }
}
