package app.home

import app.subtitles.XtreamRepository
import com.telnenex.lit_iptv.data.model.Channel

class LoadEpgCoroutine(
    private val fragment: LiveTvFragment,
    private val channel: Channel
) {
    suspend fun load() {
        val sid = channel.streamId
        try {
            val repo = fragment.xtreamRepository.value as XtreamRepository
            val short = repo.fetchShortEpg(sid, 4)
            // Stored before notifying, so the rebind reads the new list.
            fragment.loadedEpg[sid] = short
            fragment.adapter?.let { a ->
                val idx = a.positionByStreamId[sid] ?: return
                try {
                    a.notifyItemChanged(idx)
                } catch (_: Exception) { }
            }
        } catch (e: Exception) {
            // Empty marks the channel as attempted: the row shows "No program info" and scrolling
            // won't request it again.
            fragment.loadedEpg[sid] = emptyList()
            try {
                fragment.adapter?.let { a ->
                    a.positionByStreamId[sid]?.let { a.notifyItemChanged(it) }
                }
            } catch (_: Exception) { }
        }
    }
}
