package app.home

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Type 0 expects a LiveTvFragment as target; a mismatched target fails the cast.
 */
class ChannelScrollListener(private val type: Int, private val target: Any) : RecyclerView.OnScrollListener() {
    override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
        when (type) {
            0 -> {
                val layoutManager = rv.layoutManager as? LinearLayoutManager ?: return
                val first = layoutManager.findFirstVisibleItemPosition()
                val last = layoutManager.findLastVisibleItemPosition()
                if (first < 0) return
                val fragment = target as LiveTvFragment
                val visible = (first..last).mapNotNull { fragment.adapter?.channels?.getOrNull(it) }
                // Channels already in loadedEpg are skipped, including ones whose fetch failed and
                // were stored empty.
                val missing = visible.filter { it.streamId !in fragment.loadedEpg }
                if (missing.isNotEmpty()) fragment.prefetchStreams(missing)
            }
        }
    }
}
