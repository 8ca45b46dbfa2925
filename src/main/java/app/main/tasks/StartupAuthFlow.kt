/*
 * Logs in with the stored credentials at startup, loads content, and on failure sends the user to
 * the login screen. If the first login fails or times out, it retries once with the first account
 * saved in the cloud, and saves that account locally if the retry succeeds. Content loads only
 * after some login succeeds. Any error that is not recovered opens LoginActivity with the error
 * message and the original credentials filled in, then finishes this activity.
 */
package app.main.tasks

import android.content.Intent
import app.util.AppUtils
import com.telnenex.lit_iptv.data.model.XtreamCredentials
import com.telnenex.lit_iptv.ui.auth.LoginActivity
import com.telnenex.lit_iptv.ui.main.MainActivity
import kotlinx.coroutines.withTimeout

internal class StartupAuthFlow(
    private val activity: MainActivity,
    private val credentials: XtreamCredentials
) {
    suspend fun start() {
        var loginError: Exception? = null
        var needFallbackRetry = false

        try {
            // withTimeout throws after 20 seconds, and a null result is treated as a timeout, so
            // either case leads to the cloud fallback.
            val loginResult = withTimeout(20_000) { activity.sessionLazy.value.login(credentials) }
            if (loginResult == null) {
                throw Exception("Connection timed out")
            }
        } catch (e: Exception) {
            needFallbackRetry = true
            loginError = e

            activity.setLoadingMessage(
                "Trying cloud credentials...",
                "Checking your saved accounts"
            )

            // Fall back to the first account saved in the cloud
            try {
                val cloudCreds = (activity.firestoreSyncLazy.value.getXtreamCredentials().getOrNull(0))
                // With no cloud account, loginError keeps the first failure, so content loading is
                // skipped and that error is shown.
                if (cloudCreds != null) {
                    val fallbackLoginResult = withTimeout(20_000) { activity.sessionLazy.value.login(cloudCreds) }
                    if (fallbackLoginResult == null) {
                        throw Exception("Connection timed out")
                    }

                    activity.getPrefs().saveCredentials(cloudCreds)
                    loginError = null
                }
            } catch (e2: Exception) {
                loginError = e2
            }
        }

        var loadSuccess: Boolean? = null

        // True when the first login succeeded or the fallback cleared loginError.
        if (!needFallbackRetry || loginError == null) {
            try {
                MainActivity.loadContent(activity)
                loadSuccess = true
            } catch (e: Exception) {
                loginError = e
            }
        }

        if (loadSuccess == null) {
            val message = loginError?.let { AppUtils.errorMessage(it) }
                ?: "Connection timed out. Server is unreachable."

            activity.startActivity(Intent(activity, LoginActivity::class.java).apply {
                putExtra("error_message", message)
                putExtra("prefill_server", credentials.server)
                putExtra("prefill_username", credentials.username)
                putExtra("prefill_password", credentials.password)
            })
            activity.finish()
        }
    }
}
