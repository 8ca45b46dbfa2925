package app.player

import com.telnenex.lit_iptv.player.PlayerActivity
import kotlinx.coroutines.withTimeoutOrNull

/** Pushes the watch history to the cloud, giving up after three seconds. */
class DelayedRefreshCoroutine(private val activity: PlayerActivity) {
  /**
   * Returns null if the push takes longer than 3000 ms, otherwise Unit.
   */
  suspend fun invoke(): Unit? =
      withTimeoutOrNull<Unit>(3000) {
        activity.getWatchHistoryStore().pushToCloud()
      }
}
