package app.ui

import android.view.View
import com.google.android.material.sidesheet.SideSheetBehavior
import com.telnenex.lit_iptv.player.PlayerActivity

class IndexedAction(val target: Any, val index: Int, val kind: Int) : Runnable {
    override fun run() {
        // Any kind other than 0 or 1 treats target as a SideSheetBehavior.
        when (kind) {
            0 -> {
                (target as TypefaceCallback).onTypefaceFailed(index)
            }
            1 -> {
                val activity = target as PlayerActivity
                // Either lookup may yield null; focus is then simply not requested.
                val view = activity.binding.recyclerView.H(index)?.itemView
                view?.requestFocus()
            }
            else -> {
                val behavior = target as SideSheetBehavior<*>
                val child = behavior.p.get() as View?
                if (child != null) {
                    behavior.t(child, index, false)
                }
            }
        }
    }
}
