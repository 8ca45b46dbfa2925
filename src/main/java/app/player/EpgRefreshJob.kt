package app.player

import app.ui.DeferredAction
import com.telnenex.lit_iptv.player.PlayerActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/**
 * Background job that refreshes EPG data every 30 seconds while live playback is on.
 */
internal class EpgRefreshJob(private val activity: PlayerActivity, private val streamId: Int) {
    suspend fun run(coroutineScope: CoroutineScope) {
        while (coroutineScope.isActive) {
            // The delay comes before the first check, so the first refresh happens 30 seconds
            // after start.
            kotlinx.coroutines.delay(30_000L)
            // Leaving live playback ends the job for good; it does not resume if playback goes
            // live again.
            if (!activity.isLive) return@run
            // Refresh EPG every 30 seconds while playing
            val nextEntry = activity.epgEntries.firstOrNull { it.isLive() }
            if (nextEntry != null) {
                activity.runOnUiThread(DeferredAction(activity, nextEntry, 1))
            } else {
                // Fetch again if no entry found
                try {
                    // A failed fetch is ignored and epgEntries keeps its old value, so the next
                    // tick tries again.
                    val repo = activity.credentialsStore
                    val entries = repo.fetchShortEpg(streamId, 6)
                    activity.epgEntries = entries
                    activity.runOnUiThread(PlayerUiTask(activity, 5))
                } catch (e: Exception) {
                }
            }
        }
    }
}
