package app.main.tasks

import com.telnenex.lit_iptv.ui.main.MainActivity

/** Delegates to the activity's loadM3uContent. */
internal class M3uStartup(private val activity: MainActivity) {
    suspend fun execute() {
        // Exceptions from loadM3uContent propagate to the caller; nothing is caught here.
        MainActivity.loadM3uContent(activity)
    }
}
