/*
 * Runs a full reload on the IO dispatcher. If the fragment is still added, it then rebuilds the
 * chips, refreshes the list and shows the live channel count. Cancellation is rethrown so it
 * propagates, and any other exception becomes a toast with its message.
 */
package app.home

import android.widget.Toast
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RefreshChannelsCoroutine(private val fragment: LiveTvFragment) {
    suspend fun refresh() {
        try {
            withContext(Dispatchers.IO) {
                LoadDataCoroutine(fragment).load()
            }
            if (!fragment.isAdded) return
            fragment.rebuildChips()
            fragment.refreshList()
            val total = fragment.catalog.cache.liveChannels.size
            fragment.context?.let {
                Toast.makeText(it, "$total channels loaded", Toast.LENGTH_SHORT).show()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            fragment.context?.let {
                Toast.makeText(it, "Refresh failed: ${e.message}", Toast.LENGTH_LONG).show()
            }
        }
    }
}
