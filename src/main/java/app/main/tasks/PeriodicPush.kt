package app.main.tasks

import com.telnenex.lit_iptv.ui.main.MainActivity

/** Pushes local history and favorites to cloud. */
internal class PeriodicPush(private val activity: MainActivity) {
    suspend fun execute() {
        // If the history push throws, the favorites push is skipped.
        activity.historySync.pushToCloud()
        activity.favoritesSync.pushToCloud()
    }
}
