package app.settings

import android.widget.Toast
import app.settings.SettingsStep as GuidedStepSupportFragment
import app.settings.SettingsAction as GuidedAction
import app.billing.GuidanceContent
import app.content.WatchHistoryRepo
import app.data.store.PreferencesStore
import com.telnenex.lit_iptv.R
import org.koin.java.KoinJavaComponent

class WatchHistoryFragment : GuidedStepSupportFragment() {
    /**
     * Resolved from Koin on first use, so the repository is not looked up until a row is clicked.
     */
    private val historyRepository by lazy { KoinJavaComponent.get<WatchHistoryRepo>(WatchHistoryRepo::class.java) }

    override fun p(): GuidanceContent {
        return GuidanceContent(getString(R.string.settings_watch_history), "Manage your watch history")
    }

    /**
     * The ids 1 to 4 set on a here are the values q switches on; renumbering a row here without
     * changing q leaves it doing nothing but showing the toast.
     */
    override fun n(actions: ArrayList<GuidedAction>) {
        requireContext()
        val clearVodTitle = getString(R.string.settings_clear_vod)
        actions.add(
            GuidedAction().apply {
                a = 1L
                b = clearVodTitle
                e = null
                c = null
                f = null
                g = 0
                h = 524289
                i = 524289
                j = 1
                k = 1
                d = 112
                l = null
            })
        requireContext()
        val clearSeriesTitle = getString(R.string.settings_clear_series)
        actions.add(
            GuidedAction().apply {
                a = 2L
                b = clearSeriesTitle
                e = null
                c = null
                f = null
                g = 0
                h = 524289
                i = 524289
                j = 1
                k = 1
                d = 112
                l = null
            })
        requireContext()
        val clearRecentTitle = getString(R.string.settings_clear_recent)
        actions.add(
            GuidedAction().apply {
                a = 3L
                b = clearRecentTitle
                e = null
                c = null
                f = null
                g = 0
                h = 524289
                i = 524289
                j = 1
                k = 1
                d = 112
                l = null
            })
        requireContext()
        val clearWatchTitle = getString(R.string.settings_clear_watch)
        actions.add(
            GuidedAction().apply {
                a = 4L
                b = clearWatchTitle
                e = null
                c = null
                f = null
                g = 0
                h = 524289
                i = 524289
                j = 1
                k = 1
                d = 112
                l = null
            })
    }

    /**
     * The toast is shown after every click, including ids that match no branch.
     */
    override fun q(action: GuidedAction) {
        when (action.a) {
            // Rows 1 and 2 remove entries by type string, while row 4 clears the whole saved watch
            // history with an empty set.
            1L -> historyRepository.removeByType("movie")
            2L -> historyRepository.removeByType("series")
            // Recent channels are held in PreferencesStore, not in historyRepository, so this row
            // clears a separate store.
            3L -> KoinJavaComponent.get<PreferencesStore>(PreferencesStore::class.java).saveRecentChannels(emptySet())
            4L -> historyRepository.prefs
                .saveWatchHistory(
                    emptyList()
                )
        }
        Toast.makeText(requireContext(), getString(R.string.settings_done), Toast.LENGTH_SHORT)
            .show()
    }

}
