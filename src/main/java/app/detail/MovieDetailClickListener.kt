/*
 * Handles the detail screen's buttons using the repositories, movie and binding held by
 * MovieDetailActivity, with behaviour fixed by the action code given at construction. Play builds
 * the stream URL from the stored Xtream credentials and starts PlayerActivity with a resume
 * position taken from watch history. Favorite toggles the flag and then reloads through
 * MovieDetailLoader. Mark-watched records the URL. Any other code shows the spinner and refetches
 * through MovieInfoLoader.
 */
package app.detail

import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.telnenex.lit_iptv.player.PlayerActivity
import com.telnenex.lit_iptv.ui.detail.MovieDetailActivity
import kotlinx.coroutines.launch

/**
 * Click listener for MovieDetailActivity buttons.
 * [action]: 0 = play, 1 = toggle favorite, 2 = mark watched, anything else = retry loading.
 */
class MovieDetailClickListener(
    val activity: MovieDetailActivity,
    val action: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            0 -> {
                // Without stored credentials no URL can be built, so the click does nothing and no
                // player is started.
                val creds = activity.xtreamRepository.value.credentials ?: return
                val streamUrl = activity.movie.streamUrl(
                    creds.baseUrl,
                    creds.username,
                    creds.password
                )
                // Watch history is looked up by the same stream URL that mark-watched passes to
                // updateLastWatched.
                val watchEntry = activity.watchHistoryRepo.value.findByStreamUrl(streamUrl)

                val intent = Intent(activity, PlayerActivity::class.java).apply {
                    putExtra("stream_url", streamUrl)
                    putExtra("title", activity.movie.name)
                    putExtra("content_type", "movie")
                    putExtra("is_live", false)
                    // A movie with no history entry starts playing from 0 ms.
                    putExtra("resume_position_ms", watchEntry?.positionMs ?: 0L)
                    putExtra("poster_url", activity.movie.streamIcon)
                    putExtra("stream_id", activity.movie.streamId)
                }
                activity.startActivity(intent)
            }

            1 -> {
                activity.favoritesRepo.value.toggleFavorite(activity.movie.streamId, "movie")
                // The state is read back after toggling rather than inferred, so the icon shows
                // what the repository now holds.
                val isFav = activity.favoritesRepo.value
                    .isFavorite(activity.movie.streamId, "movie")
                activity.binding.favoriteIcon.setImageResource(
                    if (isFav) android.R.drawable.btn_star_big_on
                    else android.R.drawable.btn_star_big_off
                )
                // The reload runs in the activity's lifecycle scope, so it is cancelled if the
                // activity is destroyed.
                activity.lifecycleScope.launch {
                    MovieDetailLoader(activity).load()
                }
            }

            2 -> {
                val creds = activity.xtreamRepository.value.credentials ?: return
                val streamUrl = activity.movie.streamUrl(
                    creds.baseUrl,
                    creds.username,
                    creds.password
                )
                activity.watchHistoryRepo.value.updateLastWatched(streamUrl)
                Toast.makeText(activity, "Marked as watched", Toast.LENGTH_SHORT).show()
            }

            else -> {
                // Details are hidden and the spinner is shown before the coroutine starts;
                // MovieInfoLoader hides the spinner again on both success and failure.
                activity.binding.detailsContainer.visibility = View.GONE
                activity.binding.loadingIndicator.visibility = View.VISIBLE
                activity.lifecycleScope.launch {
                    MovieInfoLoader(activity).load()
                }
            }
        }
    }

    companion object {
        /**
         * The movie and info parameters are not used; the activity's own movie is the one that is
         * played.
         */
        fun handlePlayClick(activity: MovieDetailActivity, movie: com.telnenex.lit_iptv.data.model.Movie, info: com.telnenex.lit_iptv.data.model.MovieInfo?, view: View) =
            MovieDetailClickListener(activity, 0).onClick(view)

        // The track and player settings are chosen in the player; these buttons say so.
        fun handleAudioTrackClick(v: View) = Toast.makeText(v.context, "Audio tracks can be chosen during playback", Toast.LENGTH_SHORT).show()
        fun handleSubtitleClick(v: View) = Toast.makeText(v.context, "Subtitles can be chosen during playback", Toast.LENGTH_SHORT).show()
        fun handlePlayerSettingsClick(v: View) = Toast.makeText(v.context, "Player settings are in the player", Toast.LENGTH_SHORT).show()
    }
}
