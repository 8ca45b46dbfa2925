/*
 * Polls every 500 ms while the scope is active. Each pass updates the seek bar, the time labels
 * and the play/pause icon. For episode playlists it starts the next-episode countdown unless that
 * countdown is already shown or was dismissed.
 */
package app.player

import com.telnenex.lit_iptv.player.PlayerActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

suspend fun ProgressUpdater(scope: CoroutineScope, activity: PlayerActivity) {
    while (scope.isActive) {
        delay(500L)
        val seekJob = activity.seekJob
        val seeking = seekJob != null && seekJob.isActive
        // Skipped for live streams, an unknown duration, a touch drag or an active seek job, so
        // polling does not overwrite the position being chosen.
        if (activity.player.duration > 0 && !activity.isLive && !activity.isSeeking && !seeking) {
            val pos = activity.player.currentPosition
            val dur = activity.player.duration
            // Progress is in thousandths, so 30000 ms of 120000 ms gives 250.
            activity.binding.seekBar.progress = (pos * 1000 / dur).toInt()
            activity.binding.timePosition.text = PlayerActivity.formatDuration(pos / 1000)
            activity.binding.timeDuration.text = PlayerActivity.formatDuration(dur / 1000)
        }
        activity.updatePlayPauseIcon()

        // Next-episode countdown for episode playlists
        if (!activity.isLive && activity.episodePlaylist != null
            && !activity.nextEpisodeShown && !activity.nextEpisodeDismissed
        ) {
            activity.showNextEpisodeCountdown()
        }
    }
}
