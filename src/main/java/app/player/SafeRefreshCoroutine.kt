package app.player

import com.telnenex.lit_iptv.player.PlayerActivity

/** Pushes the watch history to the cloud, ignoring any failure. */
class SafeRefreshCoroutine(private val activity: PlayerActivity) {
  suspend fun invoke(): Unit {
      // Failures are dropped, so a caller never sees an error from the push.
      try {
        activity.getWatchHistoryStore().pushToCloud()
      } catch (ignored: Exception) {
      }
  }
}
