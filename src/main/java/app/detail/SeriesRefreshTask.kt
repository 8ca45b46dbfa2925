package app.detail

import com.telnenex.lit_iptv.ui.detail.SeriesDetailActivity

/**
 * Runs the favorites repository's suspend call for [SeriesDetailActivity]; failures are ignored.
 */
class SeriesRefreshTask(private val activity: SeriesDetailActivity) {

    /**
     * Any Exception from pushToCloud is swallowed; the favorite toggle has already been applied
     * locally.
     */
    suspend fun refresh() {
        try {
            activity.favoritesRepo.value.pushToCloud()
        } catch (e: Exception) {}
    }
}
