package app.player

import com.telnenex.lit_iptv.player.PlayerActivity
import kotlinx.coroutines.withTimeoutOrNull

/** Pushes the watch history for at most five seconds, then closes the player. */
class FinishActivityCoroutine(private val activity: PlayerActivity) {
  suspend fun invoke(): Unit {
      withTimeoutOrNull(5000) {
        SafeRefreshStreamCoroutine(activity).invoke()
      }
      // Runs whether the push finished, failed or hit the 5000 ms limit.
      activity.finish()
  }
}
