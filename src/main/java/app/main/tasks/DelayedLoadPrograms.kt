package app.main.tasks

import com.telnenex.lit_iptv.ui.main.MainActivity
import kotlinx.coroutines.withTimeout

/** Runs [LoadPrograms] with a 10 second timeout, ignoring failures and timeouts. */
internal class DelayedLoadPrograms(private val activity: MainActivity) {
    suspend fun execute() {
        try {
            // A timeout throws TimeoutCancellationException, an Exception, so the catch below
            // swallows it.
            withTimeout(10000) { LoadPrograms(activity).execute() }
        } catch (e: Exception) {
        }
    }
}
