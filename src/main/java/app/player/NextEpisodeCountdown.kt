/*
 * Shows a countdown from 15 to 1, one second per step, then logs an analytics event and plays the
 * next episode. The scope is checked before each step and before playing.
 */
package app.player

import com.telnenex.lit_iptv.R
import com.telnenex.lit_iptv.player.PlayerActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

suspend fun NextEpisodeCountdown(scope: CoroutineScope, activity: PlayerActivity) {
        for (i in 15 downTo 1) {
            if (!scope.isActive) return
            activity.binding.nextEpisodeCountdown.text = activity.getString(R.string.player_next_episode_countdown, i)
            delay(1000L)
        }
        if (!scope.isActive) return
        activity.analytics.analytics.logEvent("next_episode_auto_play", null)
        activity.playNextEpisode()
    }
