/*
 * Fetches a series' episodes and stores them on the activity grouped by season. It then passes the
 * sorted season keys to EpisodePanelSetup on the UI thread. With no seasons it shows a toast and
 * closes the panel, and a failure is logged.
 */
package app.player

import android.util.Log
import android.widget.Toast
import com.telnenex.lit_iptv.player.PlayerActivity

suspend fun EpisodeLoader(activity: PlayerActivity, seriesId: Int) {
    try {
        val info = activity.contentRepository.fetchSeriesInfo(seriesId)
        activity.episodesBySeason = info.allSeasons

        // Keys sort numerically, and non-numeric keys become null and sort first, so "10","2","x"
        // become "x","2","10".
        val seasons = activity.episodesBySeason.keys.sortedWith(compareBy<String> { it.toIntOrNull() })
        if (seasons.isEmpty()) {
            Toast.makeText(activity, "No episodes found", Toast.LENGTH_SHORT).show()
            activity.closeSeriesPanel()
            return
        }

        activity.runOnUiThread(EpisodePanelSetup(seasons, activity, 0))
    } catch (e: Exception) {
        Log.w("PlayerActivity", "Failed to load episodes panel", e)
        activity.runOnUiThread(PlayerUiTask(activity, 4))
    }
}
