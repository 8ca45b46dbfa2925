package app.login

import com.google.firebase.auth.FirebaseAuth
import com.telnenex.lit_iptv.ui.auth.LoginActivity
import kotlinx.coroutines.tasks.await

/**
 * Signs in with Firebase email and password. If that fails, it creates the account instead.
 * Either way the session is then restored for the email.
 */
suspend fun LoginActivity.signInCoroutine(email: String, password: String) {
    try {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password).await()
        restoreSession(email)
    } catch (e: Exception) {
        // Any sign-in failure, a wrong password included, leads to an account-creation attempt.
        // Only that second error is shown; the first is discarded.
        try {
            FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password).await()
            restoreSession(email)
        } catch (e2: Exception) {
            hideLoading()
            showError("Sign-in failed: ${e2.localizedMessage}")
        }
    }
}
