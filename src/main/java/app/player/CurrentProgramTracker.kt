/*
 * Polls the player position every 200 ms while subtitles are enabled and the scope is active, and
 * posts the cue covering that position to the UI thread. The loop exits as soon as either
 * condition turns false.
 */
package app.player

import app.ui.DeferredAction
import com.telnenex.lit_iptv.player.PlayerActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

internal class CurrentProgramTracker(private val activity: PlayerActivity) {
    suspend fun run(coroutineScope: CoroutineScope) {
        if (!coroutineScope.isActive || !activity.subtitlesEnabled) return@run
        kotlinx.coroutines.delay(200)
        while (true) {
            val currentPositionMs = activity.player.currentPosition
            // First cue whose time range contains the current position
            val nextCue = activity.subtitleCues.firstOrNull { currentPositionMs in it.first..it.second }
            // nextCue is null between cues, so the posted action gets null then.
            activity.runOnUiThread(DeferredAction(nextCue, activity, 2))
            if (!coroutineScope.isActive || !activity.subtitlesEnabled) return@run
            kotlinx.coroutines.delay(200)
        }
    }
}
