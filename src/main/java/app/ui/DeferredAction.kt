/*
 * Packages a target, a payload and an integer kind as a Runnable whose run method picks a branch
 * by kind and casts target and payload to the types that branch expects. Most kinds take the
 * receiver as target and the data as payload. Kind 2 swaps these roles, taking the cue as target
 * and the activity as payload. A kind outside 0 to 8 does nothing, and a mismatched argument type
 * throws ClassCastException when the action runs.
 */
package app.ui

import android.app.Activity
import android.app.job.JobParameters
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat.FontCallback
import androidx.core.content.ContextCompat
import app.home.ContentViewHolder
import com.android.billingclient.api.BillingResult
import com.telnenex.lit_iptv.R
import com.telnenex.lit_iptv.data.model.EpgEntry
import com.telnenex.lit_iptv.data.model.WatchHistoryEntry
import com.telnenex.lit_iptv.player.PlayerActivity
import com.telnenex.lit_iptv.ui.upgrade.UpgradeActivity

// Runs one of several small callbacks, chosen by [kind], on [target] with [payload].
class DeferredAction(val target: Any?, val payload: Any?, val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            // Delivers the loaded typeface to the waiting font callback.
            0 -> (target as FontCallback).onFontRetrieved(payload as Typeface)
            1 -> {
                val entry = payload as EpgEntry
                val binding = (target as PlayerActivity).binding
                // Scales the entry's fractional progress by 1000, so a progress of 0.4 is written
                // as 400.
                binding.epgProgress.progress = (entry.progress * 1000).toInt()
            }
            2 -> {
                // The cue may be null. When it is present, only its third component is shown, as
                // the subtitle text.
                val cue = target as Triple<*, *, *>?
                val activity = payload as PlayerActivity
                // A null target hides the subtitle line instead of showing a stale cue.
                if (cue != null) {
                    activity.binding.subtitleOverlay.text = cue.third as CharSequence
                    activity.binding.subtitleOverlay.visibility = View.VISIBLE
                } else {
                    activity.binding.subtitleOverlay.visibility = View.GONE
                }
            }
            3 -> {
                val title = payload as String
                val activity = target as PlayerActivity
                activity.binding.nowPlayingText.text = "Now: $title"
                activity.binding.nowPlayingText.visibility = View.VISIBLE
            }
            4 -> {
                val jobService = target as JobInfoSchedulerService
                val params = payload as JobParameters
                // Passing false tells the scheduler the work is finished and should not be
                // rescheduled.
                jobService.jobFinished(params, false)
            }
            5 -> {
                val viewHolder = target as ContentViewHolder
                val entry = payload as WatchHistoryEntry
                (viewHolder.progressBar.parent as? View)?.let { container ->
                    val params = viewHolder.progressBar.layoutParams
                    // The width is the parent's width times the progress. A 400-pixel container at
                    // 0.25 gives 100. A progress of 0, or an unmeasured container of width 0,
                    // still gives at least 1 pixel.
                    params.width = (container.width * entry.progress).toInt().coerceAtLeast(1)
                    // Reassigning layoutParams makes the bar lay out again with the new width.
                    viewHolder.progressBar.layoutParams = params
                }
            }
            6 -> {
                val activity = target as UpgradeActivity
                // Re-enables the purchase buttons first so the user can retry after the purchase
                // could not start.
                for (button in activity.buttons) {
                    button.isEnabled = true
                }
                val billingResult = payload as BillingResult
                val code = billingResult.responseCode
                // Codes -1 and 4 get dedicated messages. Any other code falls into the generic
                // text, so code 3 gives "Could not start purchase (code: 3)".
                val msg = when (code) {
                    -1 -> "Play Store disconnected. Try again."
                    4 -> "This plan is not available on this device."
                    else -> "Could not start purchase (code: $code)"
                }
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
            }
            7 -> {
                val activity = target as UpgradeActivity
                for (button in activity.buttons) {
                    button.isEnabled = true
                }
                // The exception message is interpolated as is, so a null message appears as the
                // word null.
                Toast.makeText(activity, "Connection error: ${(payload as Exception).message}", Toast.LENGTH_SHORT).show()
            }
            8 -> {
                val activity = target as UpgradeActivity
                // Hides the progress bar and every purchase button before inserting the card,
                // leaving only the unavailability notice on screen.
                activity.progressBar?.visibility = View.GONE
                for (button in activity.buttons) {
                    button.visibility = View.GONE
                }
                val container = payload as LinearLayout

                // Builds the notice card in code as a vertical, centered layout with a rounded,
                // outlined surface background and dp-based padding.
                val notAvailableLayout = LinearLayout(activity).apply {
                    orientation = LinearLayout.VERTICAL
                    gravity = Gravity.CENTER
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply { topMargin = activity.dpToPx(8) }
                    background = GradientDrawable().apply {
                        setColor(ContextCompat.getColor(activity, R.color.surface))
                        // Uses a 12 dp radius converted to pixels through the activity's density.
                        cornerRadius = 12f * activity.density
                        setStroke(activity.dpToPx(1), ContextCompat.getColor(activity, R.color.surface_stroke))
                    }
                    setPadding(activity.dpToPx(20), activity.dpToPx(16), activity.dpToPx(20), activity.dpToPx(16))
                }
                val title = TextView(activity).apply {
                    text = "In-app purchases unavailable"
                    textSize = 15f
                    setTextColor(ContextCompat.getColor(context, R.color.text_primary))
                    // Keeps the view's current typeface and only adds the bold style.
                    setTypeface(typeface, Typeface.BOLD)
                    gravity = Gravity.CENTER
                    setPadding(0, 0, 0, activity.dpToPx(8))
                }
                notAvailableLayout.addView(title)
                val body = TextView(activity).apply {
                    text = "Open Nova TV on your phone and subscribe there.\nYour Pro status syncs automatically to this device."
                    textSize = 13f
                    setTextColor(ContextCompat.getColor(context, R.color.text_secondary))
                    gravity = Gravity.CENTER
                    setLineSpacing(4f, 1f)
                    setPadding(0, 0, 0, activity.dpToPx(8))
                }
                notAvailableLayout.addView(body)
                val hint = TextView(activity).apply {
                    text = "Already subscribed? Use 'Restore Purchases' below."
                    textSize = 12f
                    setTextColor(ContextCompat.getColor(context, R.color.text_hint))
                    gravity = Gravity.CENTER
                }
                notAvailableLayout.addView(hint)
                // Index 1 places the card directly after the container's first child, so the
                // container must already hold at least one child.
                container.addView(notAvailableLayout, 1)
            }
        }
    }
}
