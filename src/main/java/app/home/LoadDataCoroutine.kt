/*
 * In M3U mode it asks the hosting MainActivity to refresh its playlists; otherwise it clears and
 * force-reloads the catalog. It then pulls favourites and custom lists, ignoring each failure
 * separately.
 */
package app.home

import com.telnenex.lit_iptv.ui.main.MainActivity

class LoadDataCoroutine(private val fragment: LiveTvFragment) {
    suspend fun load() {
        if (fragment.preferences.isM3uMode()) {
            (fragment.activity as? MainActivity)?.refreshM3uPlaylists()
        } else {
            fragment.catalog.clearCache()
            fragment.catalog.loadContent(forceRefresh = true)
        }
        try {
            fragment.favouritesStore.pullFromCloud()
        } catch (e: Exception) {
            // ignore
        }
        try {
            fragment.customLists.pullFromCloud()
        } catch (e: Exception) {
            // ignore
        }
    }
}
