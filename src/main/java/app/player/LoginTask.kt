/*
 * Logs in to the subtitles client on the IO dispatcher. Back on the caller's context it tries to
 * save the credentials, shows the returned message, dismisses the dialog and calls onSuccess. An
 * exception from the login or any later step shows a "Login failed" toast instead, and the dialog
 * stays open.
 */
package app.player

import android.app.AlertDialog
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.subtitles.LoginCall
import com.telnenex.lit_iptv.player.PlayerActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun LoginTask(
    activity: PlayerActivity,
    username: String,
    password: String,
    dialog: AlertDialog,
    onSuccess: () -> Unit,
) {
    try {
        val openSub = activity.openSubtitlesClient
        val message = withContext(Dispatchers.IO) {
            LoginCall(openSub, username, password)
        }
        // Saving is best effort: its exception is dropped so a successful login still finishes.
        try { activity.firestoreSync.saveOpenSubtitlesCredentials(username, password) } catch (_: Exception) {}
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
        dialog.dismiss()
        onSuccess()
    } catch (e: Exception) {
        Toast.makeText(activity, "Login failed: ${e.message}", Toast.LENGTH_LONG).show()
    }
}

/** Runs [LoginTask] in the activity's lifecycle scope (the form Java callers use). */
fun launchLoginTask(activity: PlayerActivity, username: String, password: String, dialog: AlertDialog, onSuccess: () -> Any?) =
    activity.lifecycleScope.launch { LoginTask(activity, username, password, dialog) { onSuccess() } }
