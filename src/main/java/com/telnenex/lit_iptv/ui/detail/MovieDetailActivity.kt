/*
 * Shows one movie's detail screen. It reads a Movie from the launching intent, fills the views
 * from it, then loads extended info in a coroutine and binds again once that returns.
 * bindMovieDetails prefers each movieInfo field over the matching movie field, so the same method
 * serves both the first bind and the richer second one. Repositories are resolved lazily by index
 * through KoinDependencyProvider. Clicks go to MovieDetailClickListener, either through its static
 * handlers or through instances selected by a number.
 */
package com.telnenex.lit_iptv.ui.detail

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.telnenex.lit_iptv.R
import com.telnenex.lit_iptv.data.model.Movie
import com.telnenex.lit_iptv.data.model.MovieInfo
import app.content.ContentRepository
import app.content.FavoritesRepo
import app.content.WatchHistoryRepo
import app.detail.KoinDependencyProvider
import app.detail.MovieDetailClickListener
import app.detail.MovieInfoLoader
import app.dispatch.DispatchRunnable
import app.subtitles.XtreamRepository
import databinding.MovieDetailBinding
import kotlinx.coroutines.launch

class MovieDetailActivity : FragmentActivity() {

    /**
     * Each lazy resolves its repository only on the first .value access; the cast throws
     * ClassCastException if the provider returns a different type.
     */
    val favoritesRepo = lazy { KoinDependencyProvider(this, 2)() as FavoritesRepo }
    val watchHistoryRepo = lazy { KoinDependencyProvider(this, 1)() as WatchHistoryRepo }
    val contentRepository = lazy { KoinDependencyProvider(this, 0)() as ContentRepository }
    val xtreamRepository = lazy { KoinDependencyProvider(this, 3)() as XtreamRepository }

    lateinit var binding: MovieDetailBinding

    lateinit var movie: Movie
    var movieInfo: MovieInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MovieDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The !! throws if the intent has no "movie" extra; movie must be set here before the
        // posted bind and the click handlers read it.
        movie = intent.getParcelableExtra("movie")!!

        // Posting delays the first bind until the root view has run its queued work, which is
        // after onCreate returns.
        binding.root.post { bindMovieDetails() }
        binding.root.post(DispatchRunnable(this, 1))

        // Load extended movie info in the background
        binding.loadingIndicator.visibility = View.VISIBLE
        // lifecycleScope cancels this job when the activity is destroyed; the second bind runs
        // only if movieInfo is non-null after load returns.
        lifecycleScope.launch {
            MovieInfoLoader(this@MovieDetailActivity).load()
            binding.loadingIndicator.visibility = View.GONE
            if (movieInfo != null) bindMovieDetails()
        }

        binding.playButton.setOnClickListener {
            MovieDetailClickListener.handlePlayClick(this@MovieDetailActivity, movie, movieInfo, binding.watchTimeMark)
        }
        binding.favoriteIcon.setOnClickListener(MovieDetailClickListener(this, 1))
        binding.watchTimeMark.setOnClickListener(MovieDetailClickListener(this, 2))

        binding.audioTrackButton.setOnClickListener {
            MovieDetailClickListener.handleAudioTrackClick(binding.audioTrackButton)
        }
        binding.subtitleButton.setOnClickListener {
            MovieDetailClickListener.handleSubtitleClick(binding.subtitleButton)
        }
        binding.playerSettingsButton.setOnClickListener {
            MovieDetailClickListener.handlePlayerSettingsClick(binding.playerSettingsButton)
        }
    }

    fun bindMovieDetails() {
        val info = movieInfo

        // Poster
        val posterUrl = info?.coverBig ?: info?.backdrop ?: movie.streamIcon
        val imageLoader = coil.Coil.imageLoader(binding.posterImage.context)
        val request = coil.request.ImageRequest.Builder(binding.posterImage.context)
            .data(posterUrl)
            .target(binding.posterImage)
            .crossfade(true)
            .build()
        imageLoader.enqueue(request)

        // Title
        binding.title.text = movie.name

        // Year
        val year = info?.releaseDateInfo ?: movie.releaseDate
        // take(4) keeps the year from a date string, so "2019-05-03" becomes "2019", and a shorter
        // string passes through whole.
        binding.year.text = year?.take(4) ?: ""

        // Duration
        binding.duration.text = info?.durationInfo ?: movie.duration ?: ""

        // Rating
        val rating = info?.ratingInfo ?: movie.rating
        // A rating of "0" counts as absent. Views here are only ever made VISIBLE and never hidden
        // again, so a second bind cannot hide what the first one showed.
        if (!rating.isNullOrEmpty() && rating != "0") {
            binding.rating.text = "★ $rating"
            binding.rating.visibility = View.VISIBLE
        }

        // Genre
        binding.genre.text = info?.genreInfo ?: movie.genre ?: ""

        // Plot
        binding.plot.text = info?.plotInfo ?: movie.plot ?: ""

        // Director
        val director = info?.directorInfo ?: movie.director
        if (!director.isNullOrEmpty()) {
            binding.director.text = getString(R.string.director, director)
            binding.director.visibility = View.VISIBLE
        }

        // Video info (only from movie info)
        val videoRes = info?.videoResolution
        val audioCodec = info?.audioCodec
        // These values come only from movieInfo, so on the first bind the section keeps its layout
        // visibility.
        if (videoRes != null || audioCodec != null) {
            binding.videoInfoSection.visibility = View.VISIBLE
            if (videoRes != null) {
                binding.videoResolution.text = videoRes
                binding.videoResolution.visibility = View.VISIBLE
            }
            if (audioCodec != null) {
                binding.audioCodec.text = audioCodec
                binding.audioCodec.visibility = View.VISIBLE
            }
        }

        // Watch history
        val creds = xtreamRepository.value.credentials
        // Without credentials, the play button keeps its layout text and no resume time is shown.
        if (creds != null) {
            val streamUrl = movie.streamUrl(creds.baseUrl, creds.username, creds.password)
            val historyEntry = watchHistoryRepo.value.findByStreamUrl(streamUrl)
            // Resume appears only after more than 10 s of viewing on an unfinished entry;
            // otherwise the button reads as a fresh play.
            if (historyEntry != null && historyEntry.positionMs > 10000 && !historyEntry.isFinished) {
                binding.playButton.text = "▶  ${getString(R.string.resume)}"
                val remaining = historyEntry.durationMs - historyEntry.positionMs
                if (remaining > 0) {
                    // Integer division truncates: 6,300,000 ms remaining gives 105 min, shown as 1
                    // h 45 min, while 59,999 ms gives 0 min.
                    val min = remaining / 60000
                    binding.watchTimeMark.text = getString(R.string.time_remaining, (min / 60).toInt(), (min % 60).toInt())
                    binding.watchTimeMark.visibility = View.VISIBLE
                }
            } else {
                binding.playButton.text = "▶  ${getString(R.string.play_movie)}"
            }
        }

        // Cast
        val cast = info?.castInfo ?: movie.cast
        if (!cast.isNullOrEmpty()) {
            binding.castSection.visibility = View.VISIBLE
            // Clearing first stops the second bind from adding every name twice.
            binding.castList.removeAllViews()
            // Names are split on commas, trimmed, stripped of blanks and capped at ten.
            cast.split(",").map { it.trim() }.filter { it.isNotEmpty() }.take(10).forEach { name ->
                val tv = TextView(this).apply {
                    text = name
                    setTextColor(resources.getColor(R.color.secondary_text_color, null))
                    textSize = 12f
                    // The 32 is in raw pixels and sets the gap to the next name.
                    setPadding(0, 0, 32, 0)
                }
                binding.castList.addView(tv)
            }
        }

        // Moving focus here makes key navigation start on the play button after each bind.
        binding.playButton.requestFocus()
    }
}
