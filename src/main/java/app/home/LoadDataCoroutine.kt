package app.home

import com.telnenex.lit_iptv.ui.main.MainActivity

class LoadDataCoroutine(private val fragment: LiveTvFragment) {
    suspend fun load() {
        // M3U sources reload through the activity; others drop the cache and force a fresh load.
        if (fragment.sourceSettings().isM3uMode()) {
            (fragment.activity as? MainActivity)?.refreshM3uPlaylists()
        } else {
            fragment.contentManager().clearCache()
            fragment.contentManager().loadContent(forceRefresh = true)
        }
        // Cloud pulls are best effort, and their failures don't fail the refresh, unlike the
        // content load above.
        try {
            fragment.cloudSync().pullFromCloud()
        } catch (e: Exception) {
            // ignore
        }
        try {
            fragment.userDataSync().pullFromCloud()
        } catch (e: Exception) {
            // ignore
        }
    }
}
