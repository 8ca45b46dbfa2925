package app.player

import android.widget.SeekBar
import androidx.lifecycle.lifecycleScope
import com.telnenex.lit_iptv.player.PlayerActivity
import kotlinx.coroutines.launch

class SeekBarListener(private val activity: PlayerActivity) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Stops here when not dragged by the user or when duration is non-positive, so the
        // division below never gets a zero or unknown length.
        if (!fromUser || activity.player.duration <= 0) return
        val dur = activity.player.duration
        // Progress is per mille of duration: 250 of 1000 on a 600000 ms stream seeks to 150000 ms,
        // and the label shows 150 s.
        val seekMs = progress.toLong() * dur / 1000L
        activity.binding.timePosition.text = PlayerActivity.formatDuration(seekMs / 1000L)
        // Outside a touch drag, restart the pending seek job
        if (!activity.isSeeking) {
            activity.seekJob?.cancel()
            // While this job is active, ProgressUpdater treats it as seeking and leaves the bar
            // and label alone.
            activity.seekJob = activity.lifecycleScope.launch { seekAfterDelay(activity, seekMs) }
            activity.restartAutoHide()
        }
    }

    override fun onStartTrackingTouch(bar: SeekBar?) {
        // While dragging, ProgressUpdater stops writing the bar and onProgressChanged launches no
        // seek job.
        activity.isSeeking = true
        activity.restartAutoHide()
    }

    override fun onStopTrackingTouch(bar: SeekBar?) {
        // A null bar skips both the final seek and delayedFlagReset.
        if (bar == null) return
        // onProgressChanged handles live preview; this fires a final seek at the release position.
        val progress = bar.progress
        if (activity.player.duration > 0) {
            val dur = activity.player.duration
            val seekMs = progress.toLong() * dur / 1000L
            activity.player.seekTo(seekMs)
        }
        activity.lifecycleScope.launch { delayedFlagReset(activity) }
    }
}
