/*
 * Reacts to focus changes in a way chosen by kind. Kinds 0 and 1 swap between two GradientDrawable
 * backgrounds and scale the view. Any other kind reads the fields as an activity and a season
 * name.
 */
package app.home

import android.graphics.drawable.GradientDrawable
import android.view.View
import com.telnenex.lit_iptv.ui.detail.SeriesDetailActivity
import com.telnenex.lit_iptv.ui.upgrade.UpgradeActivity

class FocusHighlightListener(
    private val focusedDrawable: Any,
    private val normalDrawable: Any,
    private val kind: Int,
) : View.OnFocusChangeListener {
    override fun onFocusChange(
        view: View,
        hasFocus: Boolean,
    ) {
        when (kind) {
            0 -> {
                view.setBackground(if (hasFocus) focusedDrawable as GradientDrawable else normalDrawable as GradientDrawable)
                // Kind 0 grows to 1.04x over 120 ms and kind 1 grows to 1.03x over 100 ms. Losing
                // focus animates the view back to 1.0.
                val scale = if (hasFocus) 1.04f else 1.0f
                view.animate().scaleX(scale).scaleY(scale).setDuration(120).start()
            }
            1 -> {
                view.setBackground(if (hasFocus) focusedDrawable as GradientDrawable else normalDrawable as GradientDrawable)
                val scale = if (hasFocus) 1.03f else 1.0f
                view.animate().scaleX(scale).scaleY(scale).setDuration(100).start()
            }
            else -> {
                // Only gaining focus selects a season, and the season already selected is skipped.
                // Moving focus along the tabs therefore switches seasons without a click.
                if (hasFocus) {
                    val activity = focusedDrawable as SeriesDetailActivity
                    val season = normalDrawable as String
                    if (activity.selectedSeason != season) {
                        activity.selectSeason(season)
                    }
                }
            }
        }
    }
}
