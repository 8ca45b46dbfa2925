package app.player

import androidx.media3.common.MediaItem

import com.telnenex.lit_iptv.player.PlayerActivity

import kotlinx.coroutines.delay

class HlsPlaybackStarter(private val activity: PlayerActivity, private val pos: Long) {

    suspend fun start() {
        // Linear backoff: retry 1 waits 2 s, retry 3 waits 6 s.
        delay(activity.retryCount * 2000L)

        // If first retry fails with original URL, try HLS playlist
        if (activity.retryCount == 1 && !activity.isLive && !activity.streamUrl.endsWith(".m3u8", ignoreCase = false)) {
            // Replaces the extension of the last path segment, for example ".../42.mp4?t=a.b"
            // becomes ".../42.m3u8?t=a.b". With no extension, the suffix is appended to the path.
            val query = activity.streamUrl.substringAfter("?", "")
            val baseUrl = activity.streamUrl.substringBefore("?").let { u ->
                val dotIndex = u.lastIndexOf(".")
                if (dotIndex > u.lastIndexOf("/")) u.substring(0, dotIndex) else u
            }
            val hlsUrl = "$baseUrl.m3u8" + (if (query.isEmpty()) "" else "?$query")
            // streamUrl is left unchanged, so later retries use the original URL again.
            activity.player.setMediaItem(MediaItem.Builder().setUri(hlsUrl).build())
        } else {
            activity.player.setMediaItem(MediaItem.Builder().setUri(activity.streamUrl).build())
        }

        if (pos > 0) activity.player.seekTo(pos)
        activity.player.prepare()
        activity.player.setPlayWhenReady(true)
    }
}
