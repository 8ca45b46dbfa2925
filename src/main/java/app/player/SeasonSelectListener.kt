/*
 * Loads the chosen season's episodes into the shared episode adapter, passing the playing index
 * and playlist along. It then scrolls to the playing episode when that episode belongs to this
 * season. The adapter is read from the activity on every selection.
 */
package app.player

import android.view.View
import android.widget.AdapterView
import com.telnenex.lit_iptv.player.PlayerActivity

class SeasonSelectListener(
    private val activity: PlayerActivity,
    private val seasons: List<String>,
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val selectedSeason = seasons[position]
        // A season key with no entry gives an empty list, which clears the adapter.
        val episodes = activity.episodesBySeason[selectedSeason] ?: emptyList()
        val adapter = activity.episodeAdapter

        if (adapter != null) {
            val playingIndex = activity.currentEpisodeIndex
            val playlist = activity.episodePlaylist
            adapter.episodes = episodes
            adapter.currentEpisodeIndex = playingIndex
            adapter.episodePlaylist = playlist
            adapter.notifyDataSetChanged()
        }

        // Scroll to the playing episode if it is in this season
        val targetEp = activity.episodeNumber
        val idx = episodes.indexOfFirst { ep ->
            ep.season == activity.seasonNumber && targetEp != null && ep.episodeNum == targetEp
        }
        // With no match the list keeps its current scroll position.
        if (idx >= 0) {
            activity.binding.episodesList.scrollToPosition(idx)
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
