/*
 * Fetches the short EPG for one stream into the activity and posts a redraw. On any exception it
 * clears the entries and hides the EPG container instead.
 */
package app.player

import android.util.Log

import androidx.lifecycle.lifecycleScope

import com.telnenex.lit_iptv.player.PlayerActivity

import kotlinx.coroutines.launch

class EpgLoader(private val activity: PlayerActivity, private val sid: Int) {

    suspend fun load() {
        try {
            activity.epgEntries = activity.credentialsStore.fetchShortEpg(sid, 6)
            activity.runOnUiThread(PlayerUiTask(activity, 0))
            // This is reached only after a successful fetch, so a failed fetch leaves the previous
            // refresh job running.
            activity.epgRefreshJob?.cancel()
            activity.epgRefreshJob = activity.lifecycleScope.launch { EpgRefreshJob(activity, sid).run(this) }
        } catch (e: Exception) {
            Log.w("PlayerActivity", "EPG fetch failed for stream $sid: ${e.message}")
            activity.epgEntries = emptyList()
            activity.runOnUiThread(PlayerUiTask(activity, 1))
        }
    }
}
