/*
 * Sends Firebase Analytics events for server connections, setting changes, logins and app errors.
 * Each method builds a new Bundle of string parameters and logs a single event through the wrapped
 * FirebaseAnalytics instance.
 */
package app.vellavia

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

class AnalyticsLogger(val analytics: FirebaseAnalytics) {
    /**
     * Lets callers pass only a Context, using the instance that getInstance returns for it.
     */
    constructor(context: android.content.Context) : this(FirebaseAnalytics.getInstance(context))

    fun logServerConnect(server: String) {
        val params = Bundle().apply { putString("server", server) }
        analytics.logEvent("server_connect", params)
    }

    fun logSettingChanged(setting: String?, value: String) {
        val params = Bundle().apply {
            putString("setting", setting)
            putString("value", value)
        }
        analytics.logEvent("setting_changed", params)
    }

    fun logLogin(method: String) = analytics.logEvent(FirebaseAnalytics.Event.LOGIN, Bundle().apply { putString(FirebaseAnalytics.Param.METHOD, method) })

    /**
     * Only the first 100 characters of the message are sent; a 250-character message is cut to
     * 100.
     */
    fun logError(where: String, message: String) = analytics.logEvent("app_error", Bundle().apply { putString("where", where); putString("message", message.take(100)) })
}
