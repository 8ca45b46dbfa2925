/*
 * Logs in to an Xtream server, then stores the credentials locally, logs success analytics, saves
 * them to the cloud and opens the main screen. If the login or a local step throws, it logs a
 * failure event and shows an error message.
 */
package app.login

import android.os.Bundle
import app.util.AppUtils
import app.subtitles.XtreamRepository
import com.telnenex.lit_iptv.data.model.XtreamCredentials
import com.telnenex.lit_iptv.ui.auth.LoginActivity

class XtreamLoginCoroutine(val activity: LoginActivity, val credentials: XtreamCredentials, val serverUrl: String) {
    suspend fun run() {
        try {
            activity.xtreamRepository.login(credentials)
            // Credentials are stored only after login returns without throwing.
            activity.preferences.addRecentCredentials(credentials)
            activity.preferences.saveCredentials(credentials)
            activity.analytics.logServerConnect(serverUrl)
            activity.analytics.analytics.logEvent("xtream_login_success", null)
            activity.analytics.analytics.setUserProperty("content_source", "xtream")
            // A failed cloud sync does not block the login
            try {
                activity.cloudSync.saveXtreamCredentials(credentials)
            } catch (ignored: Exception) {
            }
            activity.openMainActivity()
        } catch (e: Exception) {
            activity.hideLoading()
            val analyticsManager = activity.analytics
            val bundle = Bundle()
            // At most the first 100 characters are logged; a null message stays null.
            bundle.putString("error", e.message?.take(100))
            analyticsManager.analytics.logEvent("xtream_login_fail", bundle)
            activity.showError(AppUtils.errorMessage(e))
        }
    }
}
