/*
 * Waits five seconds, then asks the activity to hide its controls.
 */
package app.player

import com.telnenex.lit_iptv.player.PlayerActivity
import kotlinx.coroutines.delay

suspend fun ControlsAutoHider(activity: PlayerActivity) {
    delay(5000L)
    activity.hideControls()
}
