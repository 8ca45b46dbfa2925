/*
 * Hides the seek overlay after 600 ms unless cancelled while waiting.
 */
package app.player

import android.view.View
import com.telnenex.lit_iptv.player.PlayerActivity
import kotlinx.coroutines.delay

suspend fun HideOverlayTask(activity: PlayerActivity) {
    delay(600L)
    activity.binding.seekOverlay.visibility = View.GONE
}
