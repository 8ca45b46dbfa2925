/*
 * After a half-second wait, loads the activity's stream URL into the player, seeks to pos only
 * when it is positive, then prepares and starts playback.
 */
package app.player

import androidx.media3.common.MediaItem

import com.telnenex.lit_iptv.player.PlayerActivity

import kotlinx.coroutines.delay

class PlaybackStarter(private val activity: PlayerActivity, private val pos: Long) {

    suspend fun start() {
        delay(500L)
        val player = activity.player
        player.setMediaItem(MediaItem.Builder().setUri(activity.streamUrl).build())
        if (pos > 0) player.seekTo(pos)
        player.prepare()
        player.setPlayWhenReady(true)
    }
}
