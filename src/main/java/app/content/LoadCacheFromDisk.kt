/*
 * Restores all six content lists of the cache from JSON files on disk. It uses an empty list for
 * any file that readJson returns null for, and reports whether the cache then has content.
 */
package app.content

import android.util.Log
import app.data.store.ContentCache
import app.data.store.LiveCategoriesType
import app.data.store.LiveChannelsType
import app.data.store.VodCategoriesType
import app.data.store.MoviesType
import app.data.store.SeriesCategoriesType
import app.data.store.SeriesListType

internal fun ContentCache.loadCacheFromDisk(): Boolean {
    return try {
        // Each assignment overwrites an in-memory list; if a later read throws, the lists already
        // assigned keep their disk values and the rest keep what they held before.
        liveCategories = readJson("live_categories.json", LiveCategoriesType().getType()) ?: emptyList()
        liveChannels = readJson("live_channels.json", LiveChannelsType().getType()) ?: emptyList()
        vodCategories = readJson("vod_categories.json", VodCategoriesType().getType()) ?: emptyList()
        movies = readJson("movies.json", MoviesType().getType()) ?: emptyList()
        seriesCategories = readJson("series_categories.json", SeriesCategoriesType().getType()) ?: emptyList()
        seriesList = readJson("series_list.json", SeriesListType().getType()) ?: emptyList()

        val loaded = hasCachedContent
        if (loaded) {
            Log.d(
                "ContentCache",
                "Content loaded from disk: ${liveChannels.size} channels, ${movies.size} movies, ${seriesList.size} series",
            )
        }
        loaded
    } catch (e: Exception) {
        Log.w("ContentCache", "Failed to load content from disk: ${e.message}")
        // Any exception yields false, which makes loadContent fall back to a network fetch.
        false
    }
}
