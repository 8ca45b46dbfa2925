/*
 * After a three-second wait, flags a stream when the player knows its video format, is playing,
 * and has rendered no frames. It then caps track selection at 1920x1080, sets cappedTo1080p and
 * reloads the stream at the current position. The scope only serves to abandon the check if it was
 * cancelled during the wait.
 */
package app.player

import android.util.Log
import android.widget.Toast

import androidx.media3.common.MediaItem

import com.telnenex.lit_iptv.player.PlayerActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class VideoFormatCheck(private val activity: PlayerActivity) {

    suspend fun run(scope: CoroutineScope) {
        delay(3000L)
        if (!scope.isActive) return

        val format = activity.player.getVideoFormat()
        val decoderCounters = activity.player.getVideoDecoderCounters()
        // The value is -1 when there are no decoder counters, so the fallback, which needs exactly
        // 0, is not triggered.
        val renderedFrames = decoderCounters?.renderedOutputBufferCount ?: -1
        Log.d("PlayerActivity", "Video check: format=${format?.width}x${format?.height}, rendered=$renderedFrames")

        // A known format with no rendered frames means the decoder can't handle it; cap at 1080p and restart
        if (format != null && renderedFrames == 0 && activity.player.isPlaying()) {
            activity.cappedTo1080p = true
            Log.w("PlayerActivity", "No video frames rendered, falling back to 1080p")
            Toast.makeText(
                activity,
                "4K not supported on this device, switching to 1080p",
                Toast.LENGTH_LONG
            ).show()
            // The position is read before setMediaItem, which resets it, and a position of 0 skips
            // the seek.
            val resumePos = activity.player.getCurrentPosition()
            val params = activity.trackSelector.buildUponParameters()
                .setMaxVideoSize(1920, 1080)
                .build()
            activity.trackSelector.setParameters(params)
            activity.player.setMediaItem(MediaItem.Builder().setUri(activity.streamUrl).build())
            if (resumePos > 0) activity.player.seekTo(resumePos)
            activity.player.prepare()
            activity.player.setPlayWhenReady(true)
        }
    }
}
