/*
 * Shows one series' details and lets the user pick a season and play an episode. onCreate reads
 * the Series from the intent, shows the progress overlay, starts SeriesInfoLoader and collects
 * viewModel.state. A state carrying SeriesInfo fills the richer header and builds the season tabs;
 * a state without it fills the header from the intent's Series alone. Tabs call selectSeason,
 * which highlights the tab and swaps in an EpisodeAdapter. Episode clicks reach playEpisode, which
 * builds the stream URL from the Xtream credentials and starts PlayerActivity with a resume
 * position and a playlist.
 */
package com.telnenex.lit_iptv.ui.detail

import android.content.Intent
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import coil.load
import com.telnenex.lit_iptv.R
import com.telnenex.lit_iptv.data.model.Episode
import com.telnenex.lit_iptv.data.model.Series
import com.telnenex.lit_iptv.data.model.SeriesInfo
import com.telnenex.lit_iptv.player.PlayerActivity
import databinding.SeriesDetailBinding
import app.content.ContentRepository
import app.content.FavoritesRepo
import app.content.WatchHistoryRepo
import app.detail.EpisodeAdapter
import app.detail.SeriesDependencyProvider
import app.detail.SeriesDetailClickListener
import app.detail.SeriesDetailViewModel
import app.detail.SeriesInfoLoader
import kotlinx.coroutines.launch
import app.subtitles.XtreamRepository

/**
 * Series detail screen: backdrop header, season tabs and the episode list
 * of the chosen season.
 */
class SeriesDetailActivity : FragmentActivity() {

    lateinit var binding: SeriesDetailBinding

    lateinit var series: Series

    /**
     * Set from each state that carries info; selectSeason and populateSeriesInfo return early
     * while it is null.
     */
    var seriesInfo: SeriesInfo? = null
    var selectedSeason: String? = null
    /**
     * All seasons flattened, not just the selected one; playEpisode uses it for its empty check
     * and to build the player playlist.
     */
    var episodes: List<Episode> = emptyList()

    val viewModel = SeriesDetailViewModel()

    /**
     * Each repository is created only on the first .value access, then cast to the declared type.
     */
    val watchHistoryRepo = lazy { SeriesDependencyProvider(this, 1)() as WatchHistoryRepo }
    val xtreamRepository = lazy { SeriesDependencyProvider(this, 3)() as XtreamRepository }
    val contentRepository = lazy { SeriesDependencyProvider(this, 0)() as ContentRepository }
    val favoritesRepo = lazy { SeriesDependencyProvider(this, 2)() as FavoritesRepo }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SeriesDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Every populate method reads series, so it must be assigned before the state collector
        // below can run.
        series = intent.getParcelableExtra<Series>("series")!!

        binding.progressOverlay.visibility = android.view.View.VISIBLE
        lifecycleScope.launch { SeriesInfoLoader(this@SeriesDetailActivity).load() }

        lifecycleScope.launch {
            // Runs once per emitted state, so each emission with info rebuilds the tabs and
            // reselects a season.
            viewModel.state.collect { s ->
                val info = s.seriesInfo
                when {
                    info != null -> {
                        seriesInfo = info
                        populateSeriesInfo()
                    }
                    else -> {
                        populateHeader()
                    }
                }
            }
        }

        binding.playButton.setOnClickListener(SeriesDetailClickListener(this, 0))
        binding.favoriteButton.setOnClickListener(SeriesDetailClickListener(this, 1))
    }

    // ── Populate the header from the series passed in the intent ──

    fun showEmptyState() {
        populateHeader()
        binding.progressOverlay.visibility = android.view.View.GONE
    }

    fun populateHeader() {
        // Falls back to the cover image when the series has no backdrop.
        binding.backdropImage.load(series.backdropPath ?: series.cover) { crossfade(true) }
        binding.titleText.text = series.name
        // Keeps only the leading year, e.g. "2019-03-01" becomes "2019".
        binding.releaseDateText.text = series.releaseDate?.take(4) ?: ""
        binding.genreText.text = series.genre ?: ""
        binding.plotText.text = series.plot ?: ""
        // Gives the play button initial focus so D-pad navigation starts there.
        binding.playButton.requestFocus()
    }

    // ── Populate rich header + build season tabs from seriesInfo ──

    fun populateSeriesInfo() {
        val info = seriesInfo ?: return
        // Prefers the info's images, then the intent's series images, in that order.
        binding.backdropImage.load(info.backdropPath ?: info.coverBig ?: series.backdropPath ?: series.cover) { crossfade(true) }
        binding.titleText.text = series.name
        binding.releaseDateText.text = series.releaseDate?.take(4) ?: ""
        binding.genreText.text = info.genreInfo ?: series.genre ?: ""
        binding.plotText.text = info.plotInfo ?: series.plot ?: ""
        series.rating?.let {
            // Empty and "0" ratings are treated as no rating, and ratingText keeps its previous
            // state.
            if (it.isNotEmpty() && it != "0") {
                binding.ratingText.text = "★ $it"; binding.ratingText.visibility = android.view.View.VISIBLE
            }
        }

        val seasons = info.allSeasons
        // Flattened in the map's own order, not the numeric order used for the tabs below.
        episodes = seasons.values.flatten()

        // Sorts numerically, so "10", "2", "1" gives 1, 2, 10 rather than the string order 1, 10,
        // 2; non-numeric keys sort as 0.
        val sortedKeys = seasons.keys.sortedBy { k -> k.toIntOrNull() ?: 0 }
        // Clears tabs from an earlier state so repeated emissions don't duplicate them.
        binding.seasonsLayout.removeAllViews()
        for (seasonKey in sortedKeys) {
            val seasonNum = seasonKey.toIntOrNull() ?: 0
            val tv = TextView(this).apply {
                text = getString(R.string.season_format, seasonNum)
                setTextAppearance(R.style.TextAppearance_TelneNex_SectionHeader)
                isFocusable = true; isFocusableInTouchMode = true
                setOnClickListener { selectSeason(seasonKey) }
                // Moving focus onto a tab selects it, so D-pad movement alone switches the episode
                // list.
                setOnFocusChangeListener { _, hasFocus -> if (hasFocus) selectSeason(seasonKey) }

                layoutParams = android.widget.LinearLayout.LayoutParams(
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { marginEnd = this@SeriesDetailActivity.resources.getDimensionPixelSize(R.dimen.spacing_md) }
            }
            binding.seasonsLayout.addView(tv)
        }

        if (sortedKeys.isNotEmpty()) {
            // Starts on the last sorted key, the highest-numbered season.
            selectSeason(sortedKeys.last())
        }
        // Focus goes back to the play button after the tabs are added.
        binding.playButton.requestFocus()
    }

    // ── Switch which season's episodes are shown ──

    fun selectSeason(seasonKey: String) {
        try {
            selectedSeason = seasonKey
            // selectedSeason is recorded even when there is no info to show.
            val info = seriesInfo ?: return
            val seasonEpisodes = info.allSeasons[seasonKey] ?: emptyList()

            // Update season buttons visually
            for (i in 0 until binding.seasonsLayout.childCount) {
                val child = binding.seasonsLayout.getChildAt(i)
                if (child is TextView) {
                    val seasonNum = child.text
                    // Tabs are matched by comparing their label with the label formatted from the
                    // key, e.g. key "3" matches the tab formatted with 3.
                    child.isSelected = seasonNum == getString(R.string.season_format, seasonKey.toIntOrNull() ?: 0)
                }
            }

            // Skip building the adapter once the activity is going away
            if (isFinishing || isDestroyed) return

            // A fresh layout manager and adapter replace the previous ones on every selection.
            binding.episodesList.layoutManager = LinearLayoutManager(this)
            binding.episodesList.adapter = EpisodeAdapter(
                activity = this,
                episodes = seasonEpisodes,
                seasonNumber = seasonKey.toIntOrNull() ?: 1,
                clickHandler = { episode ->
                    playEpisode(episode, seasonKey.toIntOrNull() ?: 1)
                }
            )
        } catch (e: Exception) {
            android.util.Log.e("SeriesDetail", "selectSeason failed: ${e.message}", e)
        }
    }

    // ── Play an episode in the PlayerActivity ──

    fun playEpisode(episode: Episode, seasonNumber: Int) {
        try {
            // episodes is filled only by populateSeriesInfo, so it stays empty until info has
            // arrived.
            if (episodes.isEmpty()) {
                Toast.makeText(this, "Episodes not loaded yet", Toast.LENGTH_SHORT).show()
                return
            }
            val creds = xtreamRepository.value.credentials
            if (creds == null) {
                Toast.makeText(this, "No IPTV server connected", Toast.LENGTH_SHORT).show()
                return
            }
            // A failure while building the URL shows a toast and aborts without starting the
            // player.
            val streamUrl = try { episode.streamUrl(creds.baseUrl, creds.username, creds.password) }
                            catch (e: Exception) {
                                android.util.Log.e("SeriesDetail", "streamUrl build failed: ${e.message}")
                                Toast.makeText(this, "Could not build stream URL", Toast.LENGTH_SHORT).show()
                                return
                            }
            // A history entry with the same URL supplies the resume position; otherwise playback
            // starts at 0.
            val watchEntry = watchHistoryRepo.value.findByStreamUrl(streamUrl)
            val intent = Intent(this, PlayerActivity::class.java).apply {
                putExtra("stream_url", streamUrl)
                putExtra("title", "${series.name} - ${episode.title}")
                putExtra("content_type", "series")
                putExtra("is_live", false)
                putExtra("resume_position_ms", watchEntry?.positionMs ?: 0L)
                putExtra("poster_url",   series.cover)
                putExtra("series_id",    series.seriesId)
                putExtra("series_name",  series.name)
                putExtra("season_number", seasonNumber)
                putExtra("episode_number", episode.episodeNum)

                // Playlist for the player: all episodes, or a window around this one for long series
                val playlist = if (episodes.size > 200) {
                    // An episode not found (-1) is treated as index 0.
                    val idx = episodes.indexOf(episode).coerceAtLeast(0)
                    val from = (idx - 50).coerceAtLeast(0)
                    val to = (idx + 150).coerceAtMost(episodes.size)
                    // toList copies the window so the extra does not hold a view backed by
                    // episodes.
                    episodes.subList(from, to).toList()
                } else {
                    episodes
                }
                val episodeList = ArrayList(playlist)
                putParcelableArrayListExtra("episode_playlist", episodeList)
                // Index within the sent playlist, which differs from the episodes index when a
                // window is used.
                val startIdx = playlist.indexOf(episode).coerceAtLeast(0)
                putExtra("current_episode_index", startIdx)
            }
            startActivity(intent)
        } catch (e: Exception) {
            // Any failure here is logged and shown to the user instead of crashing the screen.
            android.util.Log.e("SeriesDetail", "playEpisode failed: ${e.message}", e)
            Toast.makeText(this, "Couldn't start playback: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }
}
