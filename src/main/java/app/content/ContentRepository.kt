/*
 * Decides whether to serve content from memory, restore it from the disk copy or fetch it over the
 * network, and offers filtering and search over the cached lists. loadContent is the entry point:
 * it checks the cache and the freshness preference, tries the disk copy, and otherwise runs the
 * three parallel fetches, then records the fetch time and saves in the background. The cache
 * object is shared state: the fetch extensions write it, and search and the category filter read
 * it. clearCache empties every list, deletes the disk files and resets the stored fetch time.
 */
package app.content

import android.util.Log
import app.data.store.ContentCache
import app.data.store.PreferencesStore
import app.subtitles.XtreamRepository
import com.telnenex.lit_iptv.data.model.Channel
import com.telnenex.lit_iptv.data.model.Movie
import com.telnenex.lit_iptv.data.model.Series
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ContentRepository(
    val xtreamRepository: XtreamRepository,
    val cache: ContentCache,
    private val prefs: PreferencesStore,
) {
    /**
     * Receives a stage label and item count after each successful fetch step, called from the
     * three concurrently started fetches.
     */
    var progressCallback: ((String, Int) -> Unit)? = null
    val series get() = cache.seriesList
    val seriesCategories get() = cache.seriesCategories

    suspend fun loadContent(forceRefresh: Boolean) {
        if (!forceRefresh && cache.hasCachedContent && prefs.isContentFresh) {
            // Content is already in memory and still fresh — done
            return
        }

        // Disk is tried only when memory is empty but the stored time is still fresh; a failed or
        // empty disk read falls through to the network fetch below.
        if (!forceRefresh && !cache.hasCachedContent && prefs.isContentFresh) {
            // Try loading from disk cache
            val loadedFromDisk = withContext(Dispatchers.IO) { cache.loadCacheFromDisk() }
            if (loadedFromDisk) {
                Log.d("ContentRepository", "Content restored from disk cache (still fresh)")
                return
            }
        }

        fetchAllContent()
        // The fetch time and disk save happen only if the fetch left content in the cache;
        // GlobalScope means the save is not cancelled along with the caller.
        if (cache.hasCachedContent) {
            prefs.setContentFetchTime(System.currentTimeMillis())
            // Persist to disk in background
            GlobalScope.launch(Dispatchers.IO) { cache.saveAll() }
        }

        Log.d(
            "ContentRepository",
            "Content load complete: ${cache.liveChannels.size} channels, " +
                "${cache.movies.size} movies, ${cache.seriesList.size} series"
        )
    }

    suspend fun fetchSeriesInfo(seriesId: Int): com.telnenex.lit_iptv.data.model.SeriesInfo {
        return xtreamRepository.requireApi().getSeriesInfo(
            xtreamRepository.currentUsername(),
            xtreamRepository.currentPassword(),
            "get_series_info",
            seriesId
        )
    }

    fun getChannelsByCategory(categoryId: String): List<Channel> {
        return cache.liveChannels.filter { it.categoryId == categoryId }
    }

    fun clearCache() {
        cache.liveCategories = emptyList()
        cache.liveChannels = emptyList()
        cache.vodCategories = emptyList()
        cache.movies = emptyList()
        cache.seriesCategories = emptyList()
        cache.seriesList = emptyList()
        // Also delete cached JSON files on disk
        try {
            // listFiles returns null when the folder is missing or unreadable, in which case
            // nothing is deleted; errors while deleting are swallowed.
            cache.cacheFolder.listFiles()?.forEach { it.delete() }
        } catch (e: Exception) {}
        prefs.setContentFetchTime(null)
    }

    fun search(query: String): Triple<List<Channel>, List<Movie>, List<Series>> {
        // Queries shorter than two characters return three empty lists, so "a" matches nothing
        // while "ab" is matched case-insensitively as a substring of each name.
        if (query.length < 2) return Triple(emptyList(), emptyList(), emptyList())

        val lowerQuery = query.lowercase()

        val channels = cache.liveChannels.filter {
            it.name.lowercase().contains(lowerQuery)
        }
        val movies = cache.movies.filter {
            it.name.lowercase().contains(lowerQuery)
        }
        val series = cache.seriesList.filter {
            it.name.lowercase().contains(lowerQuery)
        }

        return Triple(channels, movies, series)
    }
}
