package app.player

import com.telnenex.lit_iptv.player.PlayerActivity
import kotlinx.coroutines.delay

/** Hides the player controls after six seconds. */
class HideControlsCoroutine(private val activity: PlayerActivity) {
  suspend fun invoke(): Unit {
      // If cancelled during the 6000 ms wait, the controls stay shown.
      delay(6000)
      activity.hideControls()
  }
}
