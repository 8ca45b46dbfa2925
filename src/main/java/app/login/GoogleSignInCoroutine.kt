/*
 * Signs in to Firebase with a Google credential, logs a login analytics event and restores the
 * session; any exception in these steps hides the loading state and shows its message.
 */
package app.login

import android.os.Bundle
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.FirebaseAuth
import com.telnenex.lit_iptv.ui.auth.LoginActivity
import kotlinx.coroutines.tasks.await

class GoogleSignInCoroutine(val credential: AuthCredential, val activity: LoginActivity, val account: GoogleSignInAccount) {
    suspend fun run() {
        try {
            FirebaseAuth.getInstance().signInWithCredential(credential).await()
            val analyticsManager = activity.analytics
            val bundle = Bundle()
            bundle.putString("method", "google")
            analyticsManager.analytics.logEvent("login", bundle)
            // A null display name falls back to the fixed label Google Account.
            activity.restoreSession(account.displayName ?: "Google Account")
        } catch (e: Exception) {
            activity.hideLoading()
            activity.showError("Google sign-in failed: ${e.localizedMessage}")
        }
    }
}
