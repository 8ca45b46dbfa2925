/*
 * Fetches live categories, then live streams, from the remote API, storing each list in the shared
 * cache and reporting its size through the progress callback.
 */
package app.content

import android.util.Log

internal suspend fun ContentRepository.fetchLiveContent() {
    val api = xtreamRepository
    try {
        val liveCats = api.requireApi().getLiveCategories(
            api.currentUsername(),
            api.currentPassword(),
            "get_live_categories"
        )
        cache.liveCategories = liveCats
        progressCallback?.invoke("Live categories", cache.liveCategories.size)
    } catch (e: Exception) {
        Log.e("ContentRepository", "Failed live categories: ${e.message}")
    }
    // Separate try block: a failed category request does not stop the stream request, and any
    // failure leaves the previous cache list untouched.
    try {
        val liveStreams = api.requireApi().getLiveStreams(
            api.currentUsername(),
            api.currentPassword(),
            "get_live_streams",
            null
        )
        cache.liveChannels = liveStreams
        progressCallback?.invoke("Live channels", cache.liveChannels.size)
    } catch (e: Exception) {
        Log.e("ContentRepository", "Failed live channels: ${e.message}")
    }
}
