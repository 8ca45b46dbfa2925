/*
 * Fetches series categories, then the series list, from the remote API, storing each in the shared
 * cache and reporting its size through the progress callback.
 */
package app.content

import android.util.Log

internal suspend fun ContentRepository.fetchSeriesContent() {
    val api = xtreamRepository
    try {
        val seriesCats = api.requireApi().getSeriesCategories(
            api.currentUsername(),
            api.currentPassword(),
            "get_series_categories"
        )
        cache.seriesCategories = seriesCats
        progressCallback?.invoke("Series categories", cache.seriesCategories.size)
    } catch (e: Exception) {
        Log.e("ContentRepository", "Failed series categories: ${e.message}")
    }
    // Separate try block: a failed category request does not stop the series request, and any
    // failure leaves the previous cache list untouched.
    try {
        val seriesList = api.requireApi().getSeriesList(
            api.currentUsername(),
            api.currentPassword(),
            "get_series",
            null
        )
        cache.seriesList = seriesList
        progressCallback?.invoke("TV shows", cache.seriesList.size)
    } catch (e: Exception) {
        Log.e("ContentRepository", "Failed series: ${e.message}")
    }
}
