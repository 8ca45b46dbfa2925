/*
 * Fills the series panel in two passes that the same Runnable runs, chosen by mode. Mode 0 builds
 * the season spinner, installs the episode adapter and season listener, and loads the selected
 * season's episodes. It then posts mode 1 with those episodes, which scrolls to the episode now
 * playing once the list is laid out.
 */
package app.player

import android.widget.ArrayAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import com.telnenex.lit_iptv.data.model.Episode
import com.telnenex.lit_iptv.player.PlayerActivity
import app.ui.IndexedAction
import app.data.store.ActionLambda

class EpisodePanelSetup(
    private val items: List<Any>,
    private val activity: PlayerActivity,
    private val mode: Int,
) : Runnable {

    override fun run() {
        // Mode 0 expects season keys in items; any other mode expects Episode objects.
        when (mode) {
            0 -> setupSeasons()
            else -> selectCurrentEpisode()
        }
    }

    private fun setupSeasons() {
        @Suppress("UNCHECKED_CAST")
        val seasons = items as List<String>
        val labels = seasons.mapIndexed { _, s -> "Season $s" }.toTypedArray()
        val spinnerAdapter = ArrayAdapter(activity, android.R.layout.simple_spinner_item, labels)
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        activity.binding.seasonSpinner.adapter = spinnerAdapter

        // Auto-select the season matching current playback
        val currentSeason = (activity.seasonNumber?.toString() ?: seasons.first())
        // indexOf gives -1 when the playing season is not a key, leaving the spinner's own
        // selection in place.
        val seasonIdx = seasons.indexOf(currentSeason)
        if (seasonIdx >= 0) {
            activity.binding.seasonSpinner.setSelection(seasonIdx)
        }

        activity.binding.episodesList.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        val adapter = EpisodeAdapter(activity, ActionLambda(activity, 2))
        // Stored before the listener is attached, because SeasonSelectListener reads
        // activity.episodeAdapter.
        activity.episodeAdapter = adapter
        activity.binding.episodesList.adapter = adapter

        // Inject spinner listener for manual season changes
        val spinnerListener = SeasonSelectListener(activity, seasons)
        activity.binding.seasonSpinner.onItemSelectedListener = spinnerListener

        // Load episodes for the currently selected season
        val selectedSeason = seasons[activity.binding.seasonSpinner.selectedItemPosition]
        val episodes = activity.episodesBySeason[selectedSeason] ?: emptyList()
        val currentAdapter = activity.episodeAdapter
        if (currentAdapter != null) {
            currentAdapter.episodes = episodes
            currentAdapter.currentEpisodeIndex = activity.currentEpisodeIndex
            currentAdapter.episodePlaylist = activity.episodePlaylist
            currentAdapter.notifyDataSetChanged()
        }

        // Scroll to the playing episode after RecyclerView is laid out
        activity.binding.episodesList.post(EpisodePanelSetup(episodes, activity, 1))
    }

    private fun selectCurrentEpisode() {
        @Suppress("UNCHECKED_CAST")
        val episodes = items as List<Episode>

        // Find the currently playing episode and scroll to it
        val targetEp = activity.episodeNumber
        // A match needs both season and episode number; a null episodeNumber matches nothing,
        // giving targetIdx -1 and a scroll to 0.
        val targetIdx = episodes.indexOfFirst { ep ->
            ep.season == activity.seasonNumber && targetEp != null && ep.episodeNum == targetEp
        }
        val scrollTo = if (targetIdx >= 0) targetIdx else 0
        activity.binding.episodesList.scrollToPosition(scrollTo)
        // Queues IndexedAction with the same index 200 ms after the immediate scroll.
        activity.binding.episodesList.postDelayed(IndexedAction(activity, scrollTo, 1), 200L)
    }
}
