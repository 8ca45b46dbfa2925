package app.player

import com.telnenex.lit_iptv.player.PlayerActivity
import kotlinx.coroutines.delay

/**
 * Waits 1500 ms, then clears the activity's seeking flag.
 */
suspend fun delayedFlagReset(activity: PlayerActivity) {
    // If the coroutine is cancelled during the wait, isSeeking stays unchanged.
    delay(1500)
    activity.isSeeking = false
}
