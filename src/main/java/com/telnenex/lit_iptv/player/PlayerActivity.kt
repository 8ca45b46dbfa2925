/*
 * Plays one stream at a time, chosen by intent extras that onCreate copies into the state fields
 * before initExoPlayer builds the player for streamUrl. Much of the work goes through the
 * app.player helpers, which receive this activity and call back into its public members, such as
 * showRetrying, saveWatchHistory, updateEpgDisplay and onSubtitleTracksLoaded. showControls,
 * restartAutoHide, showSeekOverlay and showNextEpisodeCountdown each cancel their previous job
 * before launching a new one, and lifecycleScope cancels all the jobs on destroy. binding must be
 * set before any view is touched, and player before any player call.
 */
package com.telnenex.lit_iptv.player

import android.app.AlertDialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import app.content.ContentRepository
import app.content.CustomListRepo
import app.content.FavoritesRepo
import app.content.WatchHistoryRepo
import app.data.store.ActionLambda
import app.data.store.PreferencesStore
import app.firestore.FirestoreSync
import app.player.ActionClickListener
import app.player.ConfirmClickListener
import app.player.ControlsAutoHideJob
import app.player.ControlsAutoHider
import app.player.CurrentProgramTracker
import app.player.EpisodeAdapter
import app.player.EpisodeLoader
import app.player.FfmpegRenderersFactory
import app.player.HideControlsCoroutine
import app.player.HideOverlayTask
import app.player.LoadingOverlayHider
import app.player.LoginButtonClick
import app.player.NextEpisodeCountdown
import app.player.PlayerControlsClickListener
import app.player.PlayerEventListener
import app.player.PlayerKoinLookup
import app.player.PlayerUiTask
import app.player.ProgressUpdater
import app.player.SeekBarListener
import app.player.SeriesEpisodeLoader
import app.player.SubtitleLoader
import app.player.SubtitleSearchClick
import app.subtitles.OpenSubtitlesClient
import app.subtitles.SubtitleResult
import app.subtitles.XtreamRepository
import app.vellavia.AnalyticsLogger
import com.telnenex.lit_iptv.R
import com.telnenex.lit_iptv.data.model.EpgEntry
import com.telnenex.lit_iptv.data.model.Episode
import com.telnenex.lit_iptv.data.model.WatchHistoryEntry
import com.telnenex.lit_iptv.databinding.ActivityPlayerBinding
import java.time.Instant
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The player screen: ExoPlayer with the FFmpeg audio renderer, TV controls that hide themselves,
 * retry with HLS fallback, watch history, live EPG, the episode panel with next/previous and the
 * next-episode countdown, favourite and custom lists for channels, audio tracks and subtitles
 * (embedded or downloaded from OpenSubtitles). Most of the work is done by the helpers in app.player.
 */
class PlayerActivity : FragmentActivity() {

    /**
     * binding is assigned first in onCreate; every method that touches a view depends on it, and
     * reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityPlayerBinding
    /**
     * Set only in initExoPlayer; saveWatchHistory and onDestroy test ::player.isInitialized so
     * they do nothing if it was never set.
     */
    lateinit var player: ExoPlayer
    /**
     * Kept after the build so the quality cap and disableSubtitles can rebuild its parameters.
     */
    lateinit var trackSelector: DefaultTrackSelector

    // Koin services, resolved on first use by PlayerKoinLookup's index.
    private val watchHistoryStore: Lazy<WatchHistoryRepo> = koin(1)
    val analytics: AnalyticsLogger by koin<AnalyticsLogger>(2)
    /**
     * Kept as a Lazy rather than a delegate, so it can be passed on unresolved in the form
     * LoginCall takes, which reads value itself.
     */
    @JvmField val openSubtitlesClient: Lazy<OpenSubtitlesClient> = koin(3)
    val settings: PreferencesStore by koin<PreferencesStore>(4)
    val firestoreSync: FirestoreSync by koin<FirestoreSync>(5)
    val contentRepository: ContentRepository by koin<ContentRepository>(6)
    val credentialsStore: XtreamRepository by koin<XtreamRepository>(7)
    /**
     * updateFavouriteButton resolves this repository through value on its first call.
     */
    val favoritesRepo: Lazy<FavoritesRepo> = koin(8)
    @JvmField val customListRepo: Lazy<CustomListRepo> = koin(9)

    // What is playing (from the intent extras; episode switches change them).
    var streamUrl = ""
    /**
     * null when the intent carries neither stream_id nor a usable custom channel list; the
     * favourite and list buttons are then not made visible.
     */
    var streamId: Int? = null
    /**
     * For live streams the seek row is hidden, the history stores no position, and
     * showNextEpisodeCountdown returns at once.
     */
    var isLive = false
    var contentType = ""
    var currentTitle = ""
    var posterUrl: String? = null
    var seriesId: Int? = null
    var seriesName: String? = null
    var seasonNumber: Int? = null
    var episodeNumber: Int? = null
    /**
     * Applied once in initExoPlayer, with a seek before prepare, and only when above zero.
     */
    var resumePositionMs = 0L
    /**
     * When non-null, next and previous step through it by currentEpisodeIndex; playEpisodeAt does
     * nothing past either end.
     */
    var episodePlaylist: List<Episode>? = null
    var currentEpisodeIndex = 0

    /** Episode panel: the seasons of the series and the list's adapter. */
    var episodesBySeason: Map<String, List<Episode>> = emptyMap()
    var episodeAdapter: EpisodeAdapter? = null

    /**
     * Read by updateEpgDisplay, which picks the first live entry and the first entry that starts
     * after it ends.
     */
    var epgEntries: List<EpgEntry> = emptyList()

    /** Downloaded subtitles: cues as (start ms, end ms, text), shown by subtitleJob. */
    var subtitlesEnabled = false
    var subtitleCues: List<Triple<Long, Long, String>> = emptyList()
    /**
     * Cancelled by disableSubtitles and replaced by onSubtitleTracksLoaded.
     */
    var subtitleJob: Job? = null

    var epgRefreshJob: Job? = null
    var formatCheckJob: Job? = null
    var epgLoadJob: Job? = null
    var restartJob: Job? = null
    var seekJob: Job? = null
    var nextEpisodeJob: Job? = null
    private var autoHideJob: Job? = null
    private var seekOverlayJob: Job? = null

    var retryCount = 0
    val maxRetries = 3
    var cappedTo1080p = false
    var isSeeking = false
    var resumeOnForeground = false
    /**
     * Set when the countdown starts, so repeated calls to showNextEpisodeCountdown do not start it
     * twice; nextEpisodeDismissed also keeps it away.
     */
    var nextEpisodeShown = false
    var nextEpisodeDismissed = false

    /**
     * Order matters here. The binding is inflated and set first, and the extras are read next
     * because the UI setup below depends on isLive, streamId and the episode fields. Only then is
     * the player built and the coroutines started.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Missing string extras become "" and missing ints become null, so later code tests for
        // emptiness or null rather than for the extra.
        streamUrl = intent.getStringExtra("stream_url") ?: ""
        currentTitle = intent.getStringExtra("title") ?: ""
        contentType = intent.getStringExtra("content_type") ?: ""
        isLive = intent.getBooleanExtra("is_live", false)
        posterUrl = intent.getStringExtra("poster_url")
        // A channel row may pass its list instead: the played id is the one at the start index.
        streamId = intExtra("stream_id")
            ?: intent.getIntArrayExtra("custom_channel_ids")?.getOrNull(intent.getIntExtra("custom_channel_index", 0))
        seriesId = intExtra("series_id")
        seriesName = intent.getStringExtra("series_name")
        seasonNumber = intExtra("season_number")
        episodeNumber = intExtra("episode_number")
        resumePositionMs = intent.getLongExtra("resume_position_ms", 0L)
        // Present only when the caller passed the episodes; when it stays null and a seriesId is
        // set, the loader below is launched.
        episodePlaylist = intent.getParcelableArrayListExtra<Episode>("episode_playlist")
        // Without an index (resume from the series screen) the episode is found by its id in the URL.
        val urlIndex = episodePlaylist?.indexOfFirst { streamUrl.contains("/${it.id}.") } ?: 0
        // For example, playlist ids 101, 102 and 103 with a URL ending in /102.mkv give index 1.
        // No match gives -1, which is coerced to 0, and a null playlist also gives 0. A
        // current_episode_index extra overrides them all.
        currentEpisodeIndex = intent.getIntExtra("current_episode_index", urlIndex.coerceAtLeast(0))
        // Extras win: the playlist entry fills season and episode only where they were not passed.
        episodePlaylist?.getOrNull(currentEpisodeIndex)?.let {
            if (seasonNumber == null) seasonNumber = it.season
            if (episodeNumber == null) episodeNumber = it.episodeNum
        }

        binding.tvTitle.text = currentTitle
        // The built-in controller is off; the binding's overlay, driven by the click listeners
        // below, takes its place.
        binding.playerView.useController = false
        binding.seekRow.visibility = if (isLive) View.GONE else View.VISIBLE
        // Each control gets a PlayerControlsClickListener with its own number; onKeyDown reuses 6
        // to act like the play/pause button.
        binding.retryButton.setOnClickListener(PlayerControlsClickListener(this, 0))
        binding.closePanelButton.setOnClickListener(PlayerControlsClickListener(this, 1))
        binding.favouriteButton.setOnClickListener(PlayerControlsClickListener(this, 2))
        binding.addToListButton.setOnClickListener(PlayerControlsClickListener(this, 3))
        binding.nextEpisodePlayButton.setOnClickListener(PlayerControlsClickListener(this, 4))
        binding.nextEpisodeCancelButton.setOnClickListener(PlayerControlsClickListener(this, 5))
        binding.playPauseButton.setOnClickListener(PlayerControlsClickListener(this, 6))
        binding.seekBackButton.setOnClickListener(PlayerControlsClickListener(this, 9))
        binding.seekForwardButton.setOnClickListener(PlayerControlsClickListener(this, 10))
        binding.subtitleButton.setOnClickListener(PlayerControlsClickListener(this, 13))
        binding.audioButton.setOnClickListener(PlayerControlsClickListener(this, 18))
        binding.seekBar.setOnSeekBarChangeListener(SeekBarListener(this))
        // A tap on the root shows or hides the overlay, depending on its current visibility.
        binding.root.setOnClickListener { if (binding.controlsOverlay.visibility == View.VISIBLE) hideControls() else showControls() }
        // Favourite and custom lists are for channels only.
        if (isLive && streamId != null) {
            binding.favouriteButton.visibility = View.VISIBLE
            binding.addToListButton.visibility = View.VISIBLE
            updateFavouriteButton()
        }
        // Runs right away on the main thread, and only when both numbers are known from the extras
        // or the playlist.
        if (seasonNumber != null && episodeNumber != null) PlayerUiTask(this, 2).run()
        // Copied to a local so that the null check smart-casts; seriesId is a mutable property and
        // cannot be smart-cast.
        val id = seriesId
        // With a seriesId but no playlist, the episodes are loaded in a coroutine. With both,
        // PlayerUiTask 3 runs at once. Without a seriesId, neither runs.
        if (id != null && episodePlaylist == null) {
            lifecycleScope.launch { SeriesEpisodeLoader(this@PlayerActivity, id).load() }
        } else if (id != null) {
            PlayerUiTask(this, 3).run()
        }

        // Built only after the extras are read, since it plays streamUrl and seeks to
        // resumePositionMs.
        initExoPlayer()
        lifecycleScope.launch { LoadingOverlayHider(this@PlayerActivity).run() }
        // ProgressUpdater receives the coroutine's own scope as well as the activity.
        lifecycleScope.launch { ProgressUpdater(this, this@PlayerActivity) }
        lifecycleScope.launch { ControlsAutoHideJob(this@PlayerActivity).run(this) }
        // The controls start visible, and showControls also starts their hide coroutine.
        showControls()
    }

    /**
     * hasExtra tells an absent extra from a real 0: without "season_number" the result is null,
     * and with season_number 0 it is 0.
     */
    private fun intExtra(name: String): Int? = if (intent.hasExtra(name)) intent.getIntExtra(name, 0) else null

    private fun initExoPlayer() {
        trackSelector = DefaultTrackSelector(this)
        // The quality setting caps the video height; "Auto" and "4K" leave it open.
        val maxHeight = mapOf("SD" to 576, "HD" to 720, "FHD" to 1080)[settings.getDefaultQuality()]
        if (maxHeight != null) {
            trackSelector.parameters = trackSelector.buildUponParameters().setMaxVideoSize(Int.MAX_VALUE, maxHeight).build()
        }
        // Every URL, the retry's .m3u8 too, goes through the progressive source: the HLS module is
        // not part of the build, so a playlist URL fails like any unplayable stream (and is retried).
        player = ExoPlayer.Builder(this, FfmpegRenderersFactory(this))
            .setMediaSourceFactory(ProgressiveMediaSource.Factory(DefaultDataSource.Factory(this)))
            .setTrackSelector(trackSelector)
            .setSeekBackIncrementMs(10_000L)
            .setSeekForwardIncrementMs(10_000L)
            .build()
        player.addListener(PlayerEventListener(this))
        binding.playerView.player = player
        // The order is setMediaItem, then the resume seek, then prepare, so the seek is set before
        // loading starts and playback begins at the saved position.
        player.setMediaItem(MediaItem.fromUri(streamUrl))
        if (resumePositionMs > 0) player.seekTo(resumePositionMs)
        player.prepare()
        // playWhenReady starts playback as soon as the player is ready.
        player.playWhenReady = true
    }

    override fun onPause() {
        super.onPause()
        // Saved on every pause of the activity, so leaving the screen records the position.
        saveWatchHistory()
        player.pause()
    }

    override fun onResume() {
        super.onResume()
        // Playback restarts only when resumeOnForeground was set; otherwise the player stays
        // paused from onPause.
        if (resumeOnForeground) player.play()
    }

    override fun onDestroy() {
        super.onDestroy()
        // release frees the player; the check covers an activity destroyed before initExoPlayer
        // ran.
        if (::player.isInitialized) player.release()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        val panelOpen = binding.seriesPanel.visibility == View.VISIBLE
        val controlsShown = binding.controlsOverlay.visibility == View.VISIBLE
        // The branch order decides what Back does: it first closes the episode panel, then hides
        // the controls, and only when neither is open does it go to super.
        when {
            keyCode == KeyEvent.KEYCODE_BACK && panelOpen -> closeSeriesPanel()
            keyCode == KeyEvent.KEYCODE_BACK && controlsShown -> hideControls()
            keyCode == KeyEvent.KEYCODE_BACK -> return super.onKeyDown(keyCode, event)
            keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> PlayerControlsClickListener(this, 6).onClick(binding.playPauseButton)
            // Any other key pressed while nothing is shown only brings the controls up and is
            // consumed, so that press does nothing else.
            !controlsShown && !panelOpen -> showControls()
            else -> {
                // With the controls or the panel up, a key restarts the hide timer and then goes
                // to super for default handling.
                restartAutoHide()
                return super.onKeyDown(keyCode, event)
            }
        }
        return true
    }

    // ── Controls ──

    private fun showControls() {
        binding.controlsOverlay.visibility = View.VISIBLE
        binding.playPauseButton.requestFocus()
        // The old hide job is cancelled before a new one starts, so only one hide timer runs.
        autoHideJob?.cancel()
        autoHideJob = lifecycleScope.launch { HideControlsCoroutine(this@PlayerActivity).invoke() }
    }

    fun hideControls() {
        // Hiding does not cancel autoHideJob; showControls cancels it the next time.
        binding.controlsOverlay.visibility = View.GONE
    }

    /** Called after every control action: the controls stay up for another 5 s. */
    fun restartAutoHide() {
        // Same cancel-then-launch as showControls, so repeated actions keep pushing the hide back.
        autoHideJob?.cancel()
        autoHideJob = lifecycleScope.launch { ControlsAutoHider(this@PlayerActivity) }
    }

    fun updatePlayPauseIcon() {
        binding.playPauseButton.setImageResource(
            if (player.isPlaying) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play
        )
    }

    fun showSeekOverlay(text: String) {
        binding.seekOverlay.text = text
        binding.seekOverlay.visibility = View.VISIBLE
        // Cancelling the previous hide keeps the overlay up during repeated seeks, each showing
        // its newest text.
        seekOverlayJob?.cancel()
        seekOverlayJob = lifecycleScope.launch { HideOverlayTask(this@PlayerActivity) }
    }

    fun updateFavouriteButton() {
        val id = streamId ?: return
        // The favourite is checked under the type "live", matching the channel-only buttons.
        val isFav = favoritesRepo.value.isFavorite(id, "live")
        binding.favouriteButton.setText(if (isFav) R.string.player_favourite_remove else R.string.player_favourite_add)
    }

    /** Shows retry [attempt] of [max] while playback restarts. */
    fun showRetrying(attempt: Int, max: Int) {
        // For example, attempt 2 and max 3 fill the string's two arguments.
        binding.loadingText.text = getString(R.string.player_retrying, attempt, max)
        binding.loadingIndicator.visibility = View.VISIBLE
    }

    /**
     * Connection failures and timeouts share the network message, and a bad HTTP status and a
     * missing file share the unavailable one. Any other code is named by its errorCodeName in the
     * generic text.
     */
    fun errorMessage(error: PlaybackException): String = when (error.errorCode) {
        PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED,
        PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT -> getString(R.string.player_error_network)
        PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS,
        PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND -> getString(R.string.player_error_unavailable)
        else -> getString(R.string.player_error_generic, error.errorCodeName)
    }

    // ── Watch history ──

    fun getWatchHistoryStore(): WatchHistoryRepo = watchHistoryStore.value

    /** Puts the current item first in the history with its position (none for live). */
    fun saveWatchHistory() {
        // Nothing is saved before the player exists, with no URL, or for a non-live item whose
        // duration is not yet known (zero or negative, such as C.TIME_UNSET).
        if (!::player.isInitialized || streamUrl.isEmpty() || (!isLive && player.duration <= 0)) return
        val entry = WatchHistoryEntry(
            streamUrl = streamUrl,
            title = currentTitle,
            type = contentType,
            posterUrl = posterUrl,
            positionMs = if (isLive) 0L else player.currentPosition,
            durationMs = if (isLive) 0L else player.duration,
            lastWatchedAt = Instant.now().toString(),
            streamId = streamId,
            seriesId = seriesId,
            seriesName = seriesName,
            seasonNumber = seasonNumber,
            episodeNumber = episodeNumber,
        )
        // The new entry goes first, and older ones with the same URL are dropped: a history of B,
        // A, C while A plays becomes A, B, C, with A at its new position.
        settings.saveWatchHistory(listOf(entry) + settings.getWatchHistory().filter { it.streamUrl != streamUrl })
    }

    /** Playback reached the end: the entry is marked as watched. */
    fun reportPlaybackEnd() {
        // This goes to the watch-history repository, not to settings as saveWatchHistory does.
        getWatchHistoryStore().updateLastWatched(streamUrl)
    }

    // ── Live EPG ──

    fun updateEpgDisplay() {
        // The first entry whose isLive is true counts as now; with none, the EPG area is hidden.
        val now = epgEntries.firstOrNull { it.isLive() }
        if (now == null) {
            binding.epgContainer.visibility = View.GONE
            return
        }
        // next is the first entry in list order that starts at or after the current one ends, so
        // the list's order decides which programme follows.
        val next = epgEntries.firstOrNull { it.start >= now.end }
        binding.nowPlayingText.text = "Now: ${now.title}"
        // progress times 1000; for example, 0.42 gives 420.
        binding.epgProgress.progress = (now.progress * 1000).toInt()
        binding.nextProgramText.text = "Next: ${next?.title}"
        // With no next entry the text reads "Next: null" but is hidden.
        binding.nextProgramText.visibility = if (next != null) View.VISIBLE else View.GONE
        binding.epgContainer.visibility = View.VISIBLE
    }

    // ── Episodes ──

    fun playNextEpisode() = playEpisodeAt(currentEpisodeIndex + 1)

    /**
     * Both rely on playEpisodeAt ignoring out-of-range indexes, so previous on the first episode
     * and next on the last do nothing.
     */
    fun playPreviousEpisode() = playEpisodeAt(currentEpisodeIndex - 1)

    private fun playEpisodeAt(index: Int) {
        // With no playlist, or an index outside it, getOrNull gives null and the method returns
        // here.
        val episode = episodePlaylist?.getOrNull(index) ?: return
        ActionLambda(this, 2).invoke(episode)
    }

    fun openSeriesPanel() {
        // Without a series there is no panel, and the method returns before changing anything.
        val id = seriesId ?: return
        // The hide timer is cancelled so the controls stay up while the panel is open;
        // closeSeriesPanel starts it again.
        autoHideJob?.cancel()
        binding.seriesPanel.visibility = View.VISIBLE
        binding.seasonSpinner.requestFocus()
        lifecycleScope.launch { EpisodeLoader(this@PlayerActivity, id) }
    }

    fun closeSeriesPanel() {
        binding.seriesPanel.visibility = View.GONE
        restartAutoHide()
    }

    /** Starts the countdown to the next episode in the last 15 s of an episode that has one. */
    fun showNextEpisodeCountdown() {
        val playlist = episodePlaylist ?: return
        val left = player.duration - player.currentPosition
        // For example, a duration of 2,400,000 ms at position 2,390,000 leaves 10,000 ms, which is
        // within 15 s, so the countdown shows. On the last playlist index, with an unknown
        // duration, or once the countdown has been shown or dismissed, the method returns instead.
        if (isLive || nextEpisodeShown || nextEpisodeDismissed || currentEpisodeIndex >= playlist.size - 1 ||
            player.duration <= 0 || left > 15_000L
        ) return
        nextEpisodeShown = true
        binding.nextEpisodeOverlay.visibility = View.VISIBLE
        binding.nextEpisodePlayButton.requestFocus()
        // Any earlier countdown job is cancelled before the new one starts.
        nextEpisodeJob?.cancel()
        nextEpisodeJob = lifecycleScope.launch { NextEpisodeCountdown(this, this@PlayerActivity) }
    }

    // ── Subtitles ──

    fun findTextRendererIndex(): Int =
        (0 until player.rendererCount).firstOrNull { player.getRendererType(it) == C.TRACK_TYPE_TEXT } ?: -1

    /** Turns the downloaded subtitles off; [removeExisting] also turns embedded subtitles off. */
    fun disableSubtitles(removeExisting: Boolean) {
        subtitlesEnabled = false
        subtitleCues = emptyList()
        subtitleJob?.cancel()
        binding.subtitleOverlay.visibility = View.GONE
        // The index is -1 when the player has no text renderer, and embedded subtitles are then
        // left alone.
        val index = findTextRendererIndex()
        if (removeExisting && index >= 0) {
            // This disables the whole text renderer, so no embedded track is rendered.
            trackSelector.parameters = trackSelector.buildUponParameters().setRendererDisabled(index, true).build()
        }
    }

    /** Off, the embedded text tracks, and OpenSubtitles. */
    fun showSubtitleTrackDialog() {
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 32, 48, 16)
        }
        // The dialog is created before the buttons so that each listener receives it.
        val dialog = AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_Alert)
            .setTitle(R.string.player_subtitles)
            .setView(layout)
            .setNegativeButton(android.R.string.cancel, null)
            .create()
        // Each option is a plain Button in the vertical layout, added in call order.
        fun add(label: String, listener: View.OnClickListener) =
            layout.addView(Button(this).apply { text = label; setOnClickListener(listener) })
        add(getString(R.string.player_subtitles_off), LoginButtonClick(this, dialog, 0))
        // The hide option is offered only while downloaded cues are on.
        if (subtitlesEnabled) add(getString(R.string.player_subtitles_hide_downloaded), LoginButtonClick(this, dialog, 1))
        for (group in player.currentTracks.groups) {
            if (group.type != C.TRACK_TYPE_TEXT) continue
            for (i in 0 until group.length) {
                val format = group.getTrackFormat(i)
                // The label falls back from the track's label to its language to a 1-based number,
                // for example "Track 2" for i = 1.
                add(format.label ?: format.language ?: "Track ${i + 1}", ActionClickListener(this, format, dialog, 0))
            }
        }
        // The search option is added last, after the embedded tracks.
        add(getString(R.string.player_subtitles_search), LoginButtonClick(dialog, this))
        dialog.show()
    }

    fun showSubtitleSearchDialog() {
        val languages = arrayOf("en", "es", "fr", "de", "ar", "pt", "hi", "zh")
        val query = EditText(this).apply {
            setHint(R.string.player_subtitle_query)
            // An episode is searched by its series name, and anything else by its title.
            setText(seriesName ?: currentTitle)
        }
        val spinner = Spinner(this).apply {
            adapter = ArrayAdapter(this@PlayerActivity, android.R.layout.simple_spinner_dropdown_item, languages)
            // A saved language not in the list gives -1, which is coerced to 0 ("en").
            setSelection(languages.indexOf(settings.getSubtitleLanguage()).coerceAtLeast(0))
        }
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 32, 48, 16)
            addView(query)
            addView(spinner)
        }
        AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_Alert)
            .setTitle(R.string.player_subtitles_search)
            .setView(layout)
            .setPositiveButton(android.R.string.search_go, SubtitleSearchClick(query, languages, spinner, this))
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    suspend fun downloadSubtitle(result: SubtitleResult) = SubtitleLoader(this, result).load()

    /** SRT text to cues (start ms, end ms, text), markup tags removed. */
    fun parseSrt(content: String): List<Triple<Long, Long, String>> {
        // The pattern accepts a comma or a dot before the milliseconds, and any spacing around the
        // arrow.
        val time = Regex("""(\d+):(\d+):(\d+)[,.](\d+)\s*-->\s*(\d+):(\d+):(\d+)[,.](\d+)""")
        // \r is removed so that CRLF line ends split the same way; cues are separated by blank
        // lines.
        return content.replace("\r", "").split(Regex("\n\\s*\n")).mapNotNull { block ->
            val lines = block.trim().lines()
            // The text starts after the timing line, so a cue number before it is skipped; a block
            // without a timing is dropped.
            val at = lines.indexOfFirst { time.containsMatchIn(it) }
            if (at < 0) return@mapNotNull null
            val t = time.find(lines[at])!!.groupValues.drop(1).map { it.toLong() }
            // Tags are removed, so "<i>Hi</i>" becomes "Hi"; multi-line text keeps its line
            // breaks.
            val text = lines.drop(at + 1).joinToString("\n").replace(Regex("<[^>]*>"), "")
            // For example, "00:01:02,500 --> 00:01:04,000" gives 62,500 and 64,000 ms.
            Triple(((t[0] * 60 + t[1]) * 60 + t[2]) * 1000 + t[3], ((t[4] * 60 + t[5]) * 60 + t[6]) * 1000 + t[7], text)
        }
    }

    /** Shows downloaded cues instead of any embedded subtitle track. */
    fun onSubtitleTracksLoaded(cues: List<Triple<Long, Long, String>>) {
        // Clearing first cancels any running cue job and disables the text renderer, so the new
        // cues are the only subtitles shown.
        disableSubtitles(true)
        subtitleCues = cues
        subtitlesEnabled = true
        // The cue job starts only after the cues and the flag are set.
        subtitleJob = lifecycleScope.launch { CurrentProgramTracker(this@PlayerActivity).run(this) }
    }

    companion object {
        /** Seconds as mm:ss, or h:mm:ss from one hour on. */
        fun formatDuration(seconds: Long): String {
            // For example, 3725 gives 1:02:05 and 125 gives 02:05.
            val h = seconds / 3600
            val m = seconds % 3600 / 60
            val s = seconds % 60
            return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%02d:%02d".format(m, s)
        }

        fun showSubtitleResults(activity: PlayerActivity, results: List<SubtitleResult>) {
            // Each label is the upper-cased language and the release, or the file name when the
            // release is empty, for example "EN · name".
            val labels = results.map { "${it.language.uppercase()} · ${it.release.ifEmpty { it.fileName }}" }
            // The labels keep the order of results, so the tapped position matches the
            // SubtitleResult at the same index.
            AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                .setTitle(R.string.player_subtitles)
                .setItems(labels.toTypedArray(), ConfirmClickListener(activity, results, 0))
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        }
    }

    /**
     * The cast to T is unchecked, so an index that does not match the declared type fails only
     * where the value is first used.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> koin(index: Int): Lazy<T> = lazy { PlayerKoinLookup(this, index).invoke() as T }
}
