/*
 * Fetches movie categories, then movie streams, from the remote API, storing each list in the
 * shared cache and reporting its size through the progress callback.
 */
package app.content

import android.util.Log

internal suspend fun ContentRepository.fetchMovieContent() {
    val api = xtreamRepository
    try {
        val vodCats = api.requireApi().getVodCategories(
            api.currentUsername(),
            api.currentPassword(),
            "get_vod_categories"
        )
        cache.vodCategories = vodCats
        progressCallback?.invoke("Movie categories", cache.vodCategories.size)
    } catch (e: Exception) {
        Log.e("ContentRepository", "Failed VOD categories: ${e.message}")
    }
    // Separate try block: a failed category request does not stop the movie request, and any
    // failure leaves the previous cache list in place.
    try {
        val vodStreams = api.requireApi().getVodStreams(
            api.currentUsername(),
            api.currentPassword(),
            "get_vod_streams",
            null
        )
        cache.movies = vodStreams
        progressCallback?.invoke("Movies", cache.movies.size)
    } catch (e: Exception) {
        Log.e("ContentRepository", "Failed movies: ${e.message}")
    }
}
