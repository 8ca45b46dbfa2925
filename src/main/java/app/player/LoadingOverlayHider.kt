/*
 * Hides the loading indicator after a fixed 4000 ms delay, touching the view without switching
 * threads.
 */
package app.player

import android.view.View
import com.telnenex.lit_iptv.player.PlayerActivity
import kotlinx.coroutines.delay

internal class LoadingOverlayHider(private val activity: PlayerActivity) {
    suspend fun run() {
        delay(4000)
        activity.binding.loadingIndicator.visibility = View.GONE
    }
}
