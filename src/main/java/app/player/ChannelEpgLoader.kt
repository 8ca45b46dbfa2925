/*
 * Fetches the short EPG for one channel, stores it on the PlayerActivity, and posts a UI action
 * when a live entry has a title. It then replaces any running EPG refresh loop with a new one for
 * the same stream. Fetch failures are logged, while failures after the fetch are swallowed.
 */
package app.player

import app.ui.DeferredAction
import androidx.lifecycle.lifecycleScope
import com.telnenex.lit_iptv.data.model.Channel
import com.telnenex.lit_iptv.player.PlayerActivity
import android.util.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

internal class ChannelEpgLoader(private val activity: PlayerActivity, private val channel: Channel) {
    suspend fun load() {
        try {
            val store = activity.credentialsStore
            val entries = store.fetchShortEpg(
                channel.streamId,
                6
            )
            try {
                activity.epgEntries = entries
                val currentEntry = entries.firstOrNull { it.isLive() }
                val title = currentEntry?.title
                if (title != null) {
                    activity.runOnUiThread(DeferredAction(activity, title, 3))
                }
                val id = channel.streamId
                // The previous job is cancelled first so this path keeps only one refresh loop;
                // without it, each reload would leave another loop running.
                activity.epgRefreshJob?.cancel(null)
                activity.epgRefreshJob = activity.lifecycleScope.launch {
                    EpgRefreshJob(activity, id).run(this)
                }
            } catch (e: Exception) {
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("PlayerActivity", "EPG load failed: ${e.message}")
        }
    }
}
