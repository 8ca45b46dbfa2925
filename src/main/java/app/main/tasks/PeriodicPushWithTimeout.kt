package app.main.tasks

import com.telnenex.lit_iptv.ui.main.MainActivity
import kotlinx.coroutines.withTimeout

/** Runs [PeriodicPush] with a 10 second timeout, ignoring failures and timeouts. */
internal class PeriodicPushWithTimeout(private val activity: MainActivity) {
    suspend fun execute() {
        try {
            // A timeout throws TimeoutCancellationException, an Exception, so the catch below
            // swallows it.
            withTimeout(10000) { PeriodicPush(activity).execute() }
        } catch (e: Exception) {
        }
    }
}
