/*
 * Fetches every episode of a series, sorts them into one playlist stored on the player activity,
 * and works out which of them is playing now. The playlist and index are set before UI tasks are
 * posted with runOnUiThread, and any exception is logged instead of thrown, so a failed fetch
 * leaves playback running.
 */
package app.player

import android.util.Log
import com.telnenex.lit_iptv.data.model.Episode
import com.telnenex.lit_iptv.player.PlayerActivity

class SeriesEpisodeLoader(
    private val activity: PlayerActivity,
    private val seriesId: Int,
) {
    suspend fun load() {
        try {
            val repo = activity.contentRepository
            val seriesInfo = repo.fetchSeriesInfo(seriesId)

            // Season decides the order first and episode number breaks ties, so S1E3 comes before
            // S2E1.
            val allEpisodes = seriesInfo.allSeasons.values.flatten().sortedWith(
                compareBy({ it.season }, { it.episodeNum })
            )

            // An empty series leaves the activity's existing playlist and index untouched.
            if (allEpisodes.isEmpty()) return
            activity.episodePlaylist = allEpisodes

            // Match by known season/episode first, otherwise by the episode id in the stream URL
            val currentIdx = allEpisodes.indexOfFirst { ep ->
                val seasonMatch = activity.seasonNumber?.let { ep.season == it } ?: false
                val episodeMatch = activity.episodeNumber?.let { ep.episodeNum == it } ?: false
                if (seasonMatch && episodeMatch) return@indexOfFirst true
                // Used when season or episode is unknown or differs, so an episode with id 123
                // matches a URL containing "/123.".
                activity.streamUrl.contains("/${ep.id}.")
            }
            // If nothing matches, playback is treated as the first episode.
            activity.currentEpisodeIndex = if (currentIdx >= 0) currentIdx else 0

            allEpisodes.getOrNull(activity.currentEpisodeIndex)?.let { ep: Episode ->
                if (activity.seasonNumber == null) activity.seasonNumber = ep.season
                if (activity.episodeNumber == null) activity.episodeNumber = ep.episodeNum
                activity.runOnUiThread(PlayerUiTask(activity, 2))
            }
            if (allEpisodes.size > 1) {
                activity.runOnUiThread(PlayerUiTask(activity, 3))
            }
        } catch (e: Exception) {
            Log.w("PlayerActivity", "Failed to load episode playlist for series $seriesId", e)
        }
    }
}
