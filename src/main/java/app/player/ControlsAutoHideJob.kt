/*
 * Loops while the given scope is active, saving watch history on each 10 second tick and also
 * pushing it on every twelfth tick, so roughly every 120 seconds.
 */
package app.player

import com.telnenex.lit_iptv.player.PlayerActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

internal class ControlsAutoHideJob(private val activity: PlayerActivity) {
    suspend fun run(coroutineScope: CoroutineScope) {
        var saveTickCount = 0
        while (coroutineScope.isActive) {
            kotlinx.coroutines.delay(10_000L)
            // Save the watch history every 10 seconds
            activity.saveWatchHistory()
            // Every 12th tick, also push the watch history.
            if (++saveTickCount >= 12) {
                try {
                    activity.getWatchHistoryStore().pushToCloud()
                } catch (e: Exception) {
                }
                // The reset runs even when the push threw, so a failed push waits another 12 ticks
                // before it is tried again.
                saveTickCount = 0
            }
        }
    }
}
