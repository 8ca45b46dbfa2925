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
    override fun onClick(d: DialogInterface?, which: Int) {
        when (mode) {
            0 -> {
                // which indexes the results list, so it must match the order of the shown items.
                val r = (second as List<*>)[which] as SubtitleResult
                val p = first as PlayerActivity
                Toast.makeText(p, "Downloading subtitle...", Toast.LENGTH_SHORT).show()
                // The download runs in the activity's lifecycle scope and is cancelled if the
                // activity is destroyed.
                p.lifecycleScope.launch {
                    p.downloadSubtitle(r)
                }
            }
            1 -> {
                val url = (first as EditText).text.toString().trim()
                val act = second as LoginActivity
                if (url.isEmpty()) {
                    Toast.makeText(act, "Enter a URL", Toast.LENGTH_SHORT).show()
                } else {
                    val finalUrl = if (!url.startsWith("http://") && !url.startsWith("https://")) "https://$url" else url
                    act.showLoading("Fetching playlist...")
                    act.lifecycleScope.launch {
                        act.loadM3uPlaylist(finalUrl)
                    }
                }
            }
            2 -> {
                var url = (first as EditText).text.toString().trim()
                val f = second as SettingsFragment
                if (url.isEmpty()) {
                    Toast.makeText(f.requireContext(), "Enter a URL", Toast.LENGTH_SHORT).show()
                } else {
                    // This uses the same scheme rule as the login dialog, so both entry points
                    // load identical URLs.
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "https://$url"
                    }
                    Toast.makeText(f.requireContext(), "Fetching playlist...", Toast.LENGTH_SHORT).show()
                    f.lifecycleScope.launch {
                        f.importPlaylist(url)
                    }
                }
            }
        }
    }
}
