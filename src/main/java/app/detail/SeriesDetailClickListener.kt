/*
 * Handles taps on the series detail screen, with an integer code fixed at construction: code 0
 * plays or resumes the series, and any other code toggles it as a favorite. Resuming starts
 * PlayerActivity directly from the activity's watch history; otherwise playback goes through the
 * activity's playEpisode. The favorite path refreshes the star icon at once and then pushes
 * favorites to the cloud in the activity's lifecycle scope, ignoring failures.
 */
package app.detail

import android.content.Intent
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.telnenex.lit_iptv.player.PlayerActivity
import com.telnenex.lit_iptv.ui.detail.SeriesDetailActivity
import kotlinx.coroutines.launch

/**
 * Unified ClickListener for SeriesDetailActivity.
 */
class SeriesDetailClickListener(
    private val activity: SeriesDetailActivity,
    private val type: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (type) {
            0 -> { // Play Button
                // Without credentials the tap does nothing.
                if (activity.xtreamRepository.value.credentials == null) return
                val history = activity.watchHistoryRepo.value.getAll()
                // Entries of this series are compared by lastWatchedAt; for example, times 100 and
                // 250 pick the entry at 250.
                val lastWatched = history.filter { it.seriesId == activity.series.seriesId }
                    .maxByOrNull { it.lastWatchedAt }
                // A finished or absent entry falls back to the first episode, if there is one.
                if (lastWatched != null && !lastWatched.isFinished) {
                    val intent = Intent(activity, PlayerActivity::class.java).apply {
                        putExtra("stream_url", lastWatched.streamUrl)
                        putExtra("title", lastWatched.title)
                        putExtra("content_type", "series")
                        putExtra("is_live", false)
                        putExtra("resume_position_ms", lastWatched.positionMs)
                        putExtra("series_id", activity.series.seriesId)
                        putExtra("series_name", activity.series.name)
                        putParcelableArrayListExtra("episode_playlist", ArrayList(activity.episodes))
                    }
                    activity.startActivity(intent)
                } else if (activity.episodes.isNotEmpty()) {
                    activity.playEpisode(activity.episodes.first(), 1)
                }
            }
            else -> { // Favorite Button
                activity.favoritesRepo.value.toggleFavorite(activity.series.seriesId, "series")
                // The icon follows the state read back after toggling, not an assumed flip.
                activity.binding.favoriteButton.setImageResource(
                    if (activity.favoritesRepo.value.isFavorite(activity.series.seriesId, "series")) android.R.drawable.btn_star_big_on
                    else android.R.drawable.btn_star_big_off
                )
                activity.lifecycleScope.launch { SeriesRefreshTask(activity).refresh() }
            }
        }
    }
}
