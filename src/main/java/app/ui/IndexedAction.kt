/*
 * Runs one of two index-based callbacks. Kind 0 reports a font failure code, and kind 1 focuses
 * the episode row at that adapter position.
 */
package app.ui

import androidx.core.content.res.ResourcesCompat.FontCallback
import com.telnenex.lit_iptv.player.PlayerActivity

class IndexedAction(val target: Any, val index: Int, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                (target as FontCallback).onFontRetrievalFailed(index)
            }
            1 -> {
                val activity = target as PlayerActivity
                // The lookup is null when that row isn't laid out, and then focus stays where it
                // was.
                val view = activity.binding.episodesList.findViewHolderForAdapterPosition(index)?.itemView
                view?.requestFocus()
            }
        }
    }
}
