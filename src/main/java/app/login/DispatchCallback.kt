package app.login

import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.telnenex.lit_iptv.ui.auth.LoginActivity

/**
 * A completion callback whose `kind` picks the call it forwards. The
 * types of `first` and `second` depend on `kind`, so a mismatched pair fails with
 * ClassCastException only when the callback fires.
 */
class DispatchCallback(val first: Any?, val second: Any?, val kind: Int) : OnCompleteListener<Any?> {
    override fun onComplete(task: Task<Any?>) {
        when (kind) {
            // The task's result is not read here. Completion alone triggers the intent.
            0 -> {
                val signInClient = second as GoogleSignInClient
                val intent: Intent = signInClient.signInIntent
                (first as LoginActivity).startActivityForResult(intent, 100)
            }
        }
    }
}
