/*
 * One click handler serves several login-screen buttons and picks its behavior from the integer
 * action fixed at construction: 0 signs in by email, 1 by Google, 2 skips Firebase, 3 logs in to
 * an Xtream server, 4 opens an M3U import dialog, and any other value signs out. Branches read
 * input fields and shared objects held on the LoginActivity and hand the work back to it. Network
 * sign-ins run as coroutines in the activity's lifecycleScope, so they are cancelled with the
 * activity.
 */
package app.login

import android.app.AlertDialog
import android.text.InputType
import android.view.View
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import app.player.ConfirmClickListener
import app.util.AppUtils
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.auth.FirebaseAuth
import com.telnenex.lit_iptv.R
import com.telnenex.lit_iptv.data.model.XtreamCredentials
import com.telnenex.lit_iptv.ui.auth.LoginActivity
import kotlinx.coroutines.launch

class LoginClickListener(
    private val activity: LoginActivity,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Values outside 0 to 4, including negative ones, fall through to the sign-out branch.
        when (action) {
            0 -> { // Email sign in
                val email = activity.inputEmail.text.toString().trim()
                val password = activity.inputEmailPassword.text.toString().trim()
                // Both fields are trimmed first, so whitespace-only input counts as empty and
                // shows the error without launching a sign-in.
                if (email.isEmpty() || password.isEmpty()) {
                    activity.showError("Enter email and password")
                } else {
                    activity.showLoading("Signing in...")
                    activity.lifecycleScope.launch { activity.signInCoroutine(email, password) }
                }
                return
            }
            1 -> { // Google sign in
                val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                    .requestEmail()
                    .build()
                val googleClient = GoogleSignIn.getClient(activity, options)
                // Signing out of the cached Google account before starting the intent stops the
                // last account from being reused silently. The activity's result handling receives
                // 9001 as the request code.
                googleClient.signOut().addOnCompleteListener { activity.startActivityForResult(googleClient.getSignInIntent(), 9001) }
                return
            }
            2 -> { // Skip Firebase sign in
                // The flag is saved with apply(), which writes asynchronously, before the server
                // list is shown.
                activity.preferences.prefs.edit().putBoolean("firebase_skipped", true).apply()
                activity.analytics.analytics.logEvent("firebase_auth_skipped", null)
                activity.showServerList()
                return
            }
            3 -> { // Xtream sign in
                val url = activity.inputServer.text.toString().trim().let { s -> activity.inputPort.text.toString().trim().let { if (it.isEmpty()) s else "$s:$it" } }
                val user = activity.inputUsername.text.toString().trim()
                val pass = activity.inputPassword.text.toString().trim()
                // The empty-field check runs before validation, so blank fields report the
                // empty-fields error rather than the invalid-server one.
                if (url.isEmpty() || user.isEmpty() || pass.isEmpty()) {
                    activity.showError(activity.getString(R.string.error_empty_fields))
                } else if (!AppUtils.isValidServer(url)) {
                    activity.showError(activity.getString(R.string.error_invalid_server))
                } else {
                    val credentials = XtreamCredentials(server = url, username = user, password = pass)
                    activity.showLoading(activity.getString(R.string.logging_in))
                    // url is passed alongside credentials, whose server field already holds the
                    // same string.
                    activity.lifecycleScope.launch { XtreamLoginCoroutine(activity, credentials, url).run() }
                }
                return
            }
            4 -> { // M3U URL dialog
                val input = EditText(activity)
                input.hint = "Enter M3U/M3U8 playlist URL"
                input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
                input.isFocusable = true
                input.setPadding(48, 24, 48, 24)

                AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                    .setTitle("Import M3U Playlist")
                    .setMessage("Enter the URL of your M3U or M3U8 playlist")
                    .setView(input)
                    .setPositiveButton("Import", ConfirmClickListener(input, activity, 1))
                    .setNegativeButton("Cancel", null)
                    .show()

                // Focus is requested after show(), so it lands on the field inside the displayed
                // dialog.
                input.requestFocus()
                return
            }
            else -> { // Sign out of Firebase and Google
                // Signs out of Firebase and of Google with default options, then swaps the layouts
                // to show the playlist list and hide the server list.
                FirebaseAuth.getInstance().signOut()
                val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build()
                val googleClient = GoogleSignIn.getClient(activity, options)
                googleClient.signOut()
                activity.findViewById<View>(R.id.layout_playlist_list).visibility = View.VISIBLE
                activity.findViewById<View>(R.id.layout_server_list).visibility = View.GONE
                return
            }
        }
    }
}
