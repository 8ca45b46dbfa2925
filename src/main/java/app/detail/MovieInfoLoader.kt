/*
 * Fetches VOD details for the activity's movie through the Xtream API, stores them in
 * activity.movieInfo and has the activity bind them. Any exception instead fills the views from
 * the basic Movie fields. Either way the loading indicator is hidden at the end.
 */
package app.detail

import android.view.View
import coil.Coil
import coil.request.ImageRequest
import com.telnenex.lit_iptv.ui.detail.MovieDetailActivity

/**
 * Fetches the VOD info for the activity's movie; on failure shows the basic movie data instead.
 */
class MovieInfoLoader(private val activity: MovieDetailActivity) {

    suspend fun load() {
        try {
            val repository = activity.contentRepository.value
            val streamId = activity.movie.streamId
            val xtream = repository.xtreamRepository
            // Credentials are read from the Xtream repository at call time; a failure in
            // requireApi or in the request lands in the catch block.
            activity.movieInfo = xtream.requireApi().getVodInfo(
                xtream.currentUsername(),
                xtream.currentPassword(),
                "get_vod_info",
                streamId
            )
            activity.bindMovieDetails()
            activity.binding.loadingIndicator.visibility = View.GONE
        } catch (e: Exception) {
            val binding = activity.binding
            val poster = binding.posterImage
            val loader = Coil.imageLoader(poster.context)
            val request = ImageRequest.Builder(poster.context)
                .data(activity.movie.streamIcon)
                .target(poster)
                .crossfade(true)
                .build()
            loader.enqueue(request)

            binding.title.text = activity.movie.name
            // Only the first four characters of the release date are shown, e.g. "2019-05-01"
            // gives "2019".
            binding.year.text = activity.movie.releaseDate?.take(4) ?: ""
            binding.duration.text = activity.movie.duration ?: ""
            binding.genre.text = activity.movie.genre ?: ""
            binding.plot.text = activity.movie.plot ?: ""
            // A missing, empty or "0" rating leaves the rating view untouched.
            if (!activity.movie.rating.isNullOrEmpty() && activity.movie.rating != "0") {
                binding.rating.text = "\u2605 ${activity.movie.rating}"
                binding.rating.visibility = View.VISIBLE
            }
            binding.playButton.text = "\u25B6  ${activity.getString(com.telnenex.lit_iptv.R.string.btn_play)}"
            binding.playButton.requestFocus()
            binding.loadingIndicator.visibility = View.GONE
        }
    }
}
