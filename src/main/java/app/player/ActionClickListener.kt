package app.player

import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import androidx.media3.common.Format
import app.home.BaseListFragment
import com.telnenex.lit_iptv.player.PlayerActivity

/**
 * Shared view click handler; mode 0 picks an embedded subtitle track,
 * any other mode selects a category chip in a list fragment.
 */
class ActionClickListener(val first: Any?, val second: Any?, val third: KeyEvent.Callback?, val mode: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                val format = second as Format
                val lang = format.language ?: "und"
                val p = first as PlayerActivity
                // External subtitle state is cleared first, which stops the overlay and its job
                // from showing alongside the embedded track.
                p.subtitlesEnabled = false
                p.subtitleOptions = emptyList()
                p.subtitleJob?.cancel()
                p.binding.subtitleOverlay.visibility = View.GONE
                val rendererIdx = p.findTextRendererIndex()
                // A negative index means there is no text renderer. Parameters are then left
                // unchanged, but the dialog is still dismissed.
                if (rendererIdx >= 0) {
                    p.trackSelector.setParameters(
                        p.trackSelector.buildUponParameters()
                            .setRendererDisabled(rendererIdx, false)
                            .setPreferredTextLanguage(lang)
                            .build()
                    )
                }
                val analytics = p.analytics
                val trackLanguage = format.language
                analytics.analytics.logEvent("subtitle_selected", Bundle().apply { putString("source", "embedded"); if (trackLanguage != null) putString("language", trackLanguage) })
                (third as Dialog).dismiss()
            }
            else -> {
                val cat = second as String
                val f = first as BaseListFragment
                f.categoryId = cat
                f.rebuildChips()
                f.refreshList()
                f.updateButtons()
                // The hash is taken after the refresh, so it records the newly selected category.
                f.stateHash = f.computeStateHash()
                val layout = third as LinearLayout
                // Posted so focus is requested after the rebuilt chips are laid out. If child 1
                // does not exist, nothing is focused.
                layout.post {
                    layout.getChildAt(1)?.requestFocus()
                }
            }
        }
    }
}
