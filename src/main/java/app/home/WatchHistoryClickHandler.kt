/*
 * Handles taps on watch history entries for the home screen. Action 0 replays the entry through
 * `startPlayer`. Action 1 marks it as watched through the repository. Any other action deletes it
 * from the saved history. Actions 1 and up reload the home sections so the rows reflect the
 * change.
 */
package app.home

import android.widget.Toast
import com.telnenex.lit_iptv.data.model.WatchHistoryEntry

class WatchHistoryClickHandler(private val fragment: HomeFragment, private val entry: WatchHistoryEntry, private val action: Int) : () -> Unit {

    /**
     * This secondary constructor takes the arguments in reverse order and always selects action 0,
     * which plays the entry.
     */
    constructor(entry: WatchHistoryEntry, fragment: HomeFragment) : this(fragment, entry, 0)

    override fun invoke() {
            when (action) {
            // Live starts at 0L, movies and series resume at the saved position; other types do
            // nothing.
            0 -> when (entry.type) {
                "live" -> fragment.startPlayer(entry.streamUrl, entry.title, "live", true, 0L)
                "movie" -> fragment.startPlayer(entry.streamUrl, entry.title, "movie", false, entry.positionMs, entry.posterUrl)
                "series" -> fragment.startPlayer(
                    entry.streamUrl, entry.title, "series", false, entry.positionMs, entry.posterUrl,
                    seriesId = entry.seriesId,
                    seriesName = entry.seriesName,
                    seasonNumber = entry.seasonNumber,
                    episodeNumber = entry.episodeNumber
                )
            }
            1 -> {
                    // Action 1 updates the watch history by stream URL, then reloads the
                    // sections.
                    fragment.watchHistoryRepo.updateLastWatched(entry.streamUrl)
                    fragment.loadSections()
                    Toast.makeText(fragment.requireContext(), "Marked as watched", Toast.LENGTH_SHORT).show()
                }
            else -> {
                    val streamUrl = entry.streamUrl
                    val store = fragment.watchHistoryRepo.prefs
                    val history = store.getWatchHistory().toMutableList()
                    // Every entry with the same stream URL is removed, including duplicates. The
                    // list is then saved back before the sections reload.
                    history.removeAll { it.streamUrl == streamUrl }
                    store.saveWatchHistory(history)
                    fragment.loadSections()
                    Toast.makeText(fragment.requireContext(), "Removed from continue watching", Toast.LENGTH_SHORT).show()
                }
        }
    }
}
