/*
 * Fetches the short EPG for one channel, stores it in the fragment's loadedEpg, and redraws that
 * channel's cell if the adapter indexes its stream id. On any failure it stores an empty list
 * instead, so the scroll listener will not request that stream again.
 */
package app.home

import com.telnenex.lit_iptv.data.model.Channel

class LoadEpgCoroutine(
    private val fragment: LiveTvFragment,
    private val channel: Channel
) {
    suspend fun load() {
        val streamId = channel.streamId
        try {
            val repo = fragment.xtreamRepository.value
            val epg = repo.fetchShortEpg(streamId, 4)
            fragment.loadedEpg[streamId] = epg
            fragment.adapter?.let { adapter ->
                val idx = adapter.positionByStreamId[streamId] ?: return
                try {
                    adapter.notifyItemChanged(idx)
                } catch (_: Exception) { }
            }
        } catch (e: Exception) {
            fragment.loadedEpg[streamId] = emptyList()
            try {
                fragment.adapter?.let { adapter ->
                    adapter.positionByStreamId[streamId]?.let { adapter.notifyItemChanged(it) }
                }
            } catch (_: Exception) { }
        }
    }
}
