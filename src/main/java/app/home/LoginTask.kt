/*
 * Performs an OpenSubtitles login off the main thread, stores the credentials on success, then
 * shows the result in a toast and closes the dialog.
 */
package app.home

import android.app.AlertDialog
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoginTask(
    private val fragment: SettingsFragment,
    private val username: String,
    private val password: String,
    private val dialog: AlertDialog
) {
    public suspend fun run() {
            try {
                // The value LoginCall returns becomes the toast text; if it throws, nothing is
                // stored and the outer catch runs.
                val result = withContext(Dispatchers.IO) {
                    app.subtitles.LoginCall(lazyOf(fragment.openSubs), username, password)
                }

                try {
                    fragment.firestoreSync.value.saveOpenSubtitlesCredentials(username, password)
                } catch (ignored: Exception) {
                    // Storing the credentials is best-effort; a failure here does not fail the login
                }

                Toast.makeText(fragment.requireContext(), result, Toast.LENGTH_LONG).show()
                dialog.dismiss()
            } catch (e: Exception) {
                // On failure the dialog is left open.
                Toast.makeText(fragment.requireContext(), "Login failed: ${e.message}", Toast.LENGTH_LONG).show()
            }
        }
}
