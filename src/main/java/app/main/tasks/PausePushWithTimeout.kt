package app.main.tasks

import com.telnenex.lit_iptv.ui.main.MainActivity
import kotlinx.coroutines.withTimeout

/** Runs [PausePush] with a 5 second timeout, ignoring failures and timeouts. */
internal class PausePushWithTimeout(private val activity: MainActivity) {
    suspend fun execute() {
        try {
            // A timeout throws TimeoutCancellationException, an Exception, so the catch below
            // swallows it.
            withTimeout(5000) { PausePush(activity).execute() }
        } catch (e: Exception) {
        }
    }
}
