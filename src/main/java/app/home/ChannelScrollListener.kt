package app.home

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.w_2
import kotlin.math.min

/**
 * Type 0 expects a LiveTvFragment as target and any other type expects a w_2; a mismatched target
 * fails the cast.
 */
class ChannelScrollListener(private val type: Int, private val target: Any) : RecyclerView.OnScrollListener() {
    override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
        when (type) {
            0 -> {
                val lm = rv.layoutManager as? LinearLayoutManager ?: return
                val f = lm.e1()
                val l = lm.f1()
                if (f < 0) return
                val fragment = target as LiveTvFragment
                val ch = (f..l).mapNotNull { fragment.adapter?.channels?.getOrNull(it) }
                // Channels already in loadedIds are skipped, including ones whose fetch failed and
                // were stored empty.
                val missing = ch.filter { it.streamId !in fragment.loadedIds }
                if (missing.isNotEmpty()) fragment.prefetchStreams(missing)
            }
            else -> {
                val ox = rv.computeHorizontalScrollOffset()
                val oy = rv.computeVerticalScrollOffset()
                val w = target as w_2
                val rx = w.s.computeVerticalScrollRange()
                val ry = w.s.computeHorizontalScrollRange()
                val rxx = w.r
                val ryy = w.q
                val thre = w.a
                // An axis counts only if its range exceeds the paired extent and that extent is at
                // least w.a.
                val ws = rx - rxx > 0 && rxx >= thre
                val wws = ry - ryy > 0 && ryy >= thre
                w.t = ws
                w.u = wws
                if (!ws && !wws) {
                    val state = w.v
                    if (state != 0) w.f(0)
                } else {
                    val vl: Float
                    val hl: Float
                    if (ws) {
                        vl = rxx.toFloat()
                        // Example: rxx 1000, rx 4000, oy 600 gives l = (500 + 600) * 1000 / 4000 =
                        // 275, and k = min(1000, 250) = 250.
                        w.l = ((vl / 2f + oy.toFloat()) * vl / rx.toFloat()).toInt()
                        w.k = min(rxx, rxx * rxx / rx)
                    }
                    if (wws) {
                        hl = ryy.toFloat()
                        w.o = ((hl / 2f + ox.toFloat()) * hl / ry.toFloat()).toInt()
                        w.n = min(ryy, ryy * ryy / ry)
                    }
                    when (w.v) {
                        // States 0 and 1 move to 1; state 2 is left as is.
                        0, 1 -> w.f(1)
                        2 -> {}
                    }
                }
            }
        }
    }
}
