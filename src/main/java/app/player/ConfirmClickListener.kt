/*
 * Handles a dialog click for three flows chosen by mode: downloading a picked subtitle result, or
 * loading a playlist URL from either the login screen or the settings screen. first and second are
 * cast differently in each mode, so each creator must pass the types that match its mode, and any
 * other mode does nothing. Each suspend call is launched in the owner's lifecycleScope, so it is
 * cancelled when that activity or fragment is destroyed.
 */
package app.player

import android.content.DialogInterface
import android.widget.EditText
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.home.SettingsFragment
import app.subtitles.SubtitleResult
import com.telnenex.lit_iptv.player.PlayerActivity
import com.telnenex.lit_iptv.ui.auth.LoginActivity
import kotlinx.coroutines.launch

/**
 * Shared dialog button handler; [mode] selects the action:
 * 0 subtitle download, 1 playlist URL on login, 2 playlist URL in settings.
 */
class ConfirmClickListener(val first: Any?, val second: Any?, val mode: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (mode) {
            0 -> {
                // which is the index of the tapped dialog row, so the results list must be in the
                // same order as the rows shown.
                val result = (second as List<*>)[which] as SubtitleResult
                val activity = first as PlayerActivity
                Toast.makeText(activity, "Downloading subtitle...", Toast.LENGTH_SHORT).show()
                activity.lifecycleScope.launch {
                    activity.downloadSubtitle(result)
                }
            }
            1 -> {
                val url = (first as EditText).text.toString().trim()
                val activity = second as LoginActivity
                // Empty or all-whitespace input only shows a toast and starts no request.
                if (url.isEmpty()) {
                    Toast.makeText(activity, "Enter a URL", Toast.LENGTH_SHORT).show()
                } else {
                    val finalUrl = if (!url.startsWith("http://") && !url.startsWith("https://")) "https://$url" else url
                    activity.showLoading("Fetching playlist...")
                    activity.lifecycleScope.launch {
                        activity.loadM3uPlaylist(finalUrl)
                    }
                }
            }
            2 -> {
                var url = (first as EditText).text.toString().trim()
                val fragment = second as SettingsFragment
                if (url.isEmpty()) {
                    Toast.makeText(fragment.requireContext(), "Enter a URL", Toast.LENGTH_SHORT).show()
                } else {
                    // This uses the same scheme rule as the login path, but progress is reported
                    // with a toast because the fragment has no loading overlay.
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "https://$url"
                    }
                    Toast.makeText(fragment.requireContext(), "Fetching playlist...", Toast.LENGTH_SHORT).show()
                    fragment.lifecycleScope.launch {
                        fragment.importPlaylist(url)
                    }
                }
            }
        }
    }
}
