/*
 * Supplies one login-screen service as a zero-argument function. Each call resolves an instance
 * from the activity's current Koin scope, and a fixed kind picks which instance.
 */
package app.login

import app.data.store.PreferencesStore
import app.firestore.FirestoreSync
import app.vellavia.AnalyticsLogger
import app.subtitles.XtreamRepository
import com.telnenex.lit_iptv.ui.auth.LoginActivity
import org.koin.android.ext.android.getKoinScope
import org.koin.core.scope.Scope

/** Resolves one of the login screen's dependencies, picked by [kind], from the activity's Koin scope. */
class ServiceProvider(private val activity: LoginActivity, private val kind: Int) :
    () -> Any {
    private val koinScope: Scope
        get() = activity.getKoinScope()

    override operator fun invoke(): Any {
        // Kinds 0 to 2 pick preferences, the Xtream repository and Firestore sync. Any other
        // value, negative ones included, returns the analytics logger, and callers must cast the
        // Any result.
        return when (kind) {
            0 -> koinScope.get<Any>(PreferencesStore::class, null, null)
            1 -> koinScope.get<Any>(XtreamRepository::class, null, null)
            2 -> koinScope.get<Any>(FirestoreSync::class, null, null)
            else -> koinScope.get<Any>(AnalyticsLogger::class, null, null)
        }
    }
}
