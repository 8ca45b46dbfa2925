package app.detail

import com.telnenex.lit_iptv.ui.detail.MovieDetailActivity

/**
 * Runs the favorites repository's suspend call for [MovieDetailActivity]; failures are ignored.
 */
class MovieDetailLoader(private val activity: MovieDetailActivity) {

    /**
     * Any Exception from pushToCloud is swallowed, so callers never see a failure.
     */
    suspend fun load() {
        try {
            activity.favoritesRepo.value.pushToCloud()
        } catch (e: Exception) {}
    }
}
