/*
 * Routes one view click to one of two actions chosen by mode: switching the player to an embedded
 * subtitle track, or applying a category filter in a list fragment. The untyped first, second and
 * third values are cast differently in each mode, so whoever creates the listener must pass the
 * activity or fragment, the payload and the dialog or layout that match its mode.
 */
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
                val language = format.language ?: "und"
                val activity = first as PlayerActivity
                // The activity's own subtitle overlay, its cues and its running job are cleared
                // first, so they can't draw on top of the embedded track once it is enabled.
                activity.subtitlesEnabled = false
                activity.subtitleCues = emptyList()
                activity.subtitleJob?.cancel()
                activity.binding.subtitleOverlay.visibility = View.GONE
                val rendererIdx = activity.findTextRendererIndex()
                // A negative index means no text renderer was found; the track preferences are
                // then left unchanged, but the event is still logged and the dialog still closes.
                if (rendererIdx >= 0) {
                    activity.trackSelector.setParameters(
                        activity.trackSelector.buildUponParameters()
                            .setRendererDisabled(rendererIdx, false)
                            .setPreferredTextLanguage(language)
                            .build()
                    )
                }
                val analytics = activity.analytics
                val trackLanguage = format.language
                analytics.analytics.logEvent("subtitle_selected", Bundle().apply { putString("source", "embedded"); if (trackLanguage != null) putString("language", trackLanguage) })
                (third as Dialog).dismiss()
            }
            else -> {
                val categoryId = second as String
                val fragment = first as BaseListFragment
                fragment.categoryId = categoryId
                fragment.rebuildChips()
                fragment.refreshList()
                fragment.updateButtons()
                // The hash is recomputed only after the chips, list and buttons are rebuilt, so it
                // reflects the newly chosen category.
                fragment.stateHash = fragment.computeStateHash()
                val layout = third as LinearLayout
                // Posting waits until the rebuilt row is laid out; child 1 is the row's second
                // view, and ?. skips the focus request when the row has fewer children.
                layout.post {
                    layout.getChildAt(1)?.requestFocus()
                }
            }
        }
    }
}
