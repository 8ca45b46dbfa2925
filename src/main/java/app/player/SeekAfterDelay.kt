package app.player

import com.telnenex.lit_iptv.player.PlayerActivity
import kotlinx.coroutines.delay

/**
 * Waits 400 ms, then seeks the player to the given position.
 */
suspend fun seekAfterDelay(activity: PlayerActivity, seekPosition: Long) {
    // If the coroutine is cancelled during the wait, the seek never happens.
    delay(400)
    activity.player.seekTo(seekPosition)
}
