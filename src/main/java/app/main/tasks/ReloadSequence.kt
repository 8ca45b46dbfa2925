package app.main.tasks

import com.telnenex.lit_iptv.ui.main.MainActivity
import kotlinx.coroutines.delay

/** Pulls watch history and favorites, then re-selects the current tab after a short delay. */
internal class ReloadSequence(private val activity: MainActivity) {
    suspend fun execute() {
        // Pull failures are ignored so the tab reload still runs.
        try { activity.historySync.pullFromCloud() } catch (e: Exception) {}
        try { activity.favoritesSync.pullFromCloud() } catch (e: Exception) {}
        delay(500)
        activity.isSwitchingTab = false
        val current = activity.selectedTab
        // Setting -1 first makes selectTab(current) treat the same tab as a change, so it reloads.
        activity.selectedTab = -1
        activity.selectTab(current)
    }
}
