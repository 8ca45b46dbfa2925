/*
 * Offers four rows that each clear one kind of viewing record: movie history, series history,
 * recent channels, or the saved watch history list. onCreateActions assigns ids 1 to 4.
 * onGuidedActionClicked maps each id to one call on WatchHistoryRepo or PreferencesStore and then
 * confirms with a toast.
 */
package app.settings

import android.os.Bundle
import android.widget.Toast
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidedAction
import androidx.leanback.widget.GuidanceStylist.Guidance
import app.content.WatchHistoryRepo
import app.data.store.PreferencesStore
import com.telnenex.lit_iptv.R
import org.koin.java.KoinJavaComponent

class WatchHistoryFragment : GuidedStepSupportFragment() {
    /**
     * Fetched lazily from Koin. PreferencesStore, by contrast, is looked up at click time and is
     * not held in a field.
     */
    private val historyRepository by lazy { KoinJavaComponent.get<WatchHistoryRepo>(WatchHistoryRepo::class.java) }

    override fun onCreateGuidance(savedInstanceState: Bundle?): Guidance {
        return Guidance(getString(R.string.settings_watch_history), "Manage your watch history", null, null)
    }

    /**
     * The ids 1 to 4 set here are the values onGuidedActionClicked switches on; renumbering a
     * row here without changing it there leaves it doing nothing but showing the toast.
     */
    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        val clearVodTitle = getString(R.string.settings_clear_vod)
        actions.add(
            SettingsAction().apply {
                id = 1L
                title = clearVodTitle
                editTitle = null
                description = null
                editDescription = null
                editingMode = 0
                titleInputType = 524289
                descInputType = 524289
                titleEditInputType = 1
                descEditInputType = 1
                flags = 112
                subActions = null
            })
        val clearSeriesTitle = getString(R.string.settings_clear_series)
        actions.add(
            SettingsAction().apply {
                id = 2L
                title = clearSeriesTitle
                editTitle = null
                description = null
                editDescription = null
                editingMode = 0
                titleInputType = 524289
                descInputType = 524289
                titleEditInputType = 1
                descEditInputType = 1
                flags = 112
                subActions = null
            })
        val clearRecentTitle = getString(R.string.settings_clear_recent)
        actions.add(
            SettingsAction().apply {
                id = 3L
                title = clearRecentTitle
                editTitle = null
                description = null
                editDescription = null
                editingMode = 0
                titleInputType = 524289
                descInputType = 524289
                titleEditInputType = 1
                descEditInputType = 1
                flags = 112
                subActions = null
            })
        val clearWatchTitle = getString(R.string.settings_clear_watch)
        actions.add(
            SettingsAction().apply {
                id = 4L
                title = clearWatchTitle
                editTitle = null
                description = null
                editDescription = null
                editingMode = 0
                titleInputType = 524289
                descInputType = 524289
                titleEditInputType = 1
                descEditInputType = 1
                flags = 112
                subActions = null
            })
    }

    override fun onGuidedActionClicked(action: GuidedAction) {
        // Each clear runs on the calling thread as soon as the row is clicked, with no
        // confirmation step.
        when (action.id) {
            // The types are passed as the strings "movie" and "series". They must match the type
            // values stored with history entries, or removeByType will find nothing to remove.
            1L -> historyRepository.removeByType("movie")
            2L -> historyRepository.removeByType("series")
            // Recent channels are kept as a set, so clearing saves an empty set.
            3L -> KoinJavaComponent.get<PreferencesStore>(PreferencesStore::class.java).saveRecentChannels(emptySet())
            // Case 4 writes an empty list through the repository's prefs object instead of
            // removing entries by type.
            4L -> historyRepository.prefs
                .saveWatchHistory(
                    emptyList()
                )
        }
        // The toast shows for any id, including one that no case matches, because the when has no
        // branch that returns early.
        Toast.makeText(requireContext(), getString(R.string.settings_done), Toast.LENGTH_SHORT)
            .show()
    }

}
