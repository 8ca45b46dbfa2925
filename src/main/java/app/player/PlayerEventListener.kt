/*
 * Reacts to player callbacks by reading and changing shared fields on the activity. These cover
 * the retry counter, the 1080p cap flag, the resume flag, the next-episode flags and the coroutine
 * jobs for format checks, guide loading and restarts. Reaching READY resets the retry budget and
 * starts follow-up work. Errors either apply a one-time resolution cap, restart with a counted
 * retry, or show the error screen once retries run out. Each coroutine job field is cancelled
 * before it is replaced, so only the most recently launched job of each kind runs. Track changes
 * are only logged.
 */
package app.player

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import com.telnenex.lit_iptv.player.PlayerActivity
import kotlinx.coroutines.launch

/**
 * Player listener for [PlayerActivity]: playback state, errors with retry and 1080p fallback,
 * and codec support logging.
 */
class PlayerEventListener(private val activity: PlayerActivity) : Player.Listener {

    override fun onPlaybackStateChanged(state: Int) {
        when (state) {
            // Zeroing retryCount here means the retry budget counts consecutive failures only,
            // with no successful start in between.
            Player.STATE_READY -> {
                activity.resumeOnForeground = true
                activity.retryCount = 0
                activity.binding.errorLayout.visibility = View.GONE
                activity.binding.loadingIndicator.visibility = View.GONE
                // The format check is skipped once the 1080p cap is in place, and for live
                // streams.
                if (!activity.cappedTo1080p && !activity.isLive) {
                    activity.formatCheckJob?.cancel()
                    activity.formatCheckJob = activity.lifecycleScope.launch { VideoFormatCheck(activity).run(this) }
                }
                if (activity.isLive && activity.streamId != null && !activity.settings.isEpgDisabled()) {
                    // The stream id is read once here, so the guide loads for the stream that was
                    // current when READY fired, even if the field changes later.
                    val capturedStreamId = activity.streamId!!
                    activity.epgLoadJob?.cancel()
                    activity.epgLoadJob = activity.lifecycleScope.launch {
                        EpgLoader(activity, capturedStreamId).load()
                    }
                }
            }
            Player.STATE_ENDED -> {
                activity.saveWatchHistory()
                activity.reportPlaybackEnd()
                val playlist = activity.episodePlaylist
                // For example, with 5 episodes: index 3 gives 3 < 4 and advances to the next
                // episode, while index 4 finishes the activity. Advancing is skipped when
                // nextEpisodeShown is already set.
                if (playlist != null && activity.currentEpisodeIndex < playlist.size - 1) {
                    if (!activity.nextEpisodeShown) activity.playNextEpisode()
                } else {
                    activity.lifecycleScope.launch { FinishActivityCoroutine(activity).invoke() }
                }
            }
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        val player = activity.player
        // Errors reported while the player is still playing are ignored
        if (player.isPlaying) return

        Log.e("PlayerActivity", "Playback error: code=${error.errorCode}, msg=${error.message}", error)
        activity.saveWatchHistory()
        val maxRetries = activity.maxRetries
        // An error counts as a decoder failure by its error code, or by walking the whole cause
        // chain looking for a matching class name or message. An error with no message is matched
        // against an empty string.
        val isDecoderError = error.errorCode == PlaybackException.ERROR_CODE_DECODER_INIT_FAILED ||
                error.errorCode == PlaybackException.ERROR_CODE_DECODING_FAILED ||
                run {
                    var cause: Throwable? = error
                    var found = false
                    // The loop stops at the first matching cause or at the end of the chain.
                    while (cause != null && !found) {
                        val msg = cause.message ?: ""
                        val cls = cause.javaClass.simpleName
                        found = cls.contains("DecoderInit") || msg.contains("Decoder init failed") ||
                                msg.contains("decoder, Format(") || cls.contains("DecoderException")
                        cause = cause.cause
                    }
                    found
                }
        // This check comes before the retry counter, so the first decoder failure uses the cap
        // instead of a retry. It also leaves retryCount unchanged.
        if (isDecoderError && !activity.cappedTo1080p) {
            // The 1080p fallback is only tried once
            activity.cappedTo1080p = true
            Log.w("PlayerActivity", "Decoder init failed, falling back to 1080p")
            android.widget.Toast.makeText(activity, "Switching to compatible resolution...", android.widget.Toast.LENGTH_SHORT).show()
            activity.showRetrying(1, maxRetries)
            // Capping the size at 1920×1080 and forbidding selection beyond renderer capabilities
            // makes the track selector choose only tracks within both limits.
            activity.trackSelector.parameters = activity.trackSelector.buildUponParameters()
                .setMaxVideoSize(1920, 1080)
                .setExceedRendererCapabilitiesIfNecessary(false)
                .build()
            // The position is read before launching, so the restarted playback resumes where it
            // failed. Any restart already running is cancelled first.
            val resumePos = activity.player.currentPosition
            activity.restartJob?.cancel()
            activity.restartJob = activity.lifecycleScope.launch { PlaybackStarter(activity, resumePos).start() }
            return
        }

        // For example, with maxRetries = 3, failures raise retryCount to 1, 2 and then 3, each
        // followed by a restart. A fourth failure before READY shows the error screen.
        if (activity.retryCount < maxRetries) {
            activity.retryCount++
            activity.showRetrying(activity.retryCount, maxRetries)
            val resumePos = activity.player.currentPosition
            activity.restartJob?.cancel()
            activity.restartJob = activity.lifecycleScope.launch { HlsPlaybackStarter(activity, resumePos).start() }
        } else {
            // Once retries run out, a playback_error event is logged with the content type and an
            // error description cut to 100 characters.
            val analytics = activity.analytics
            val contentType = activity.contentType
            val errorDescription = activity.errorMessage(error)
            val bundle = Bundle()
            bundle.putString("content_type", contentType)
            bundle.putString("error", errorDescription.take(100))
            analytics.analytics.logEvent("playback_error", bundle)
            val msg = activity.errorMessage(error)
            activity.binding.errorLayout.visibility = View.VISIBLE
            activity.binding.errorText.text = msg
            activity.binding.retryButton.requestFocus()
            activity.binding.loadingIndicator.visibility = View.GONE
        }
    }

    /**
     * Only writes diagnostics to the log; track selection and playback are not affected.
     */
    override fun onTracksChanged(tracks: Tracks) {
        val sb = StringBuilder()
        sb.append("Tracks for ${activity.streamUrl}: ")
        for (group in tracks.groups) {
            val typeStr = when (group.type) {
                C.TRACK_TYPE_VIDEO -> "VIDEO"
                C.TRACK_TYPE_AUDIO -> "AUDIO"
                C.TRACK_TYPE_TEXT  -> "TEXT"
                else -> "OTHER"
            }
            for (i in 0 until group.length) {
                val fmt = group.getTrackFormat(i)
                val mime = fmt.sampleMimeType ?: "?"
                val supported = group.isTrackSupported(i)
                val selected = group.isTrackSelected(i)
                sb.append("[$typeStr $mime supp=$supported sel=$selected] ")
            }
        }
        Log.d("PlayerCodec", sb.toString())

        // A group type that is present but has no supported track means that stream type will not
        // play. Each such type gets its own warning.
        val hasVideo = tracks.groups.any { it.type == C.TRACK_TYPE_VIDEO }
        val hasAudio = tracks.groups.any { it.type == C.TRACK_TYPE_AUDIO }
        val videoSupported = tracks.groups.any { group ->
            group.type == C.TRACK_TYPE_VIDEO && (0 until group.length).any { group.isTrackSupported(it) }
        }
        val audioSupported = tracks.groups.any { group ->
            group.type == C.TRACK_TYPE_AUDIO && (0 until group.length).any { group.isTrackSupported(it) }
        }
        if (hasVideo && !videoSupported) {
            Log.w("PlayerCodec", "VIDEO CODEC UNSUPPORTED — channel will be audio-only")
        }
        if (hasAudio && !audioSupported) {
            Log.w("PlayerCodec", "AUDIO CODEC UNSUPPORTED — channel will be video-only (likely AC3/EAC3)")
        }
    }

    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int
    ) {
        // Fires on every discontinuity whatever the reason, but only for non-live episode
        // playlists, and only until the countdown has been shown or dismissed.
        if (!activity.isLive && activity.episodePlaylist != null &&
            !activity.nextEpisodeShown && !activity.nextEpisodeDismissed
        ) {
            activity.showNextEpisodeCountdown()
        }
    }
}
