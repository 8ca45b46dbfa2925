/*
 * Keeps watch history entries in preferences and finds them by stream URL. Each local change reads
 * the whole list, edits it and saves it back. Cloud sync copies the full history in either
 * direction for the active profile; local changes do not push on their own.
 */
package app.content

import app.data.store.PreferencesStore
import app.firestore.FirestoreSync
import com.telnenex.lit_iptv.data.model.WatchHistoryEntry

class WatchHistoryRepo(
    val prefs: PreferencesStore,
    private val firestoreSync: FirestoreSync,
) {
    fun getAll(): List<WatchHistoryEntry> =
        prefs.getWatchHistory().sortedByDescending { it.lastWatchedAt }

    fun removeByType(type: String) {
        val history = prefs.getWatchHistory().filter { it.type != type }
        prefs.saveWatchHistory(history)
    }

    fun findByStreamUrl(streamUrl: String): WatchHistoryEntry? =
        prefs.getWatchHistory().find { it.streamUrl == streamUrl }

    // Marks the entry as fully watched and stamps the current time.
    fun updateLastWatched(streamUrl: String) {
        val history = prefs.getWatchHistory().toMutableList()
        val idx = history.indexOfFirst { it.streamUrl == streamUrl }
        // An unknown URL leaves the history unchanged.
        if (idx >= 0) {
            val existing = history[idx]
            history[idx] = existing.copy(
                positionMs = existing.durationMs,
                lastWatchedAt = java.time.Instant.now().toString(),
            )
            prefs.saveWatchHistory(history)
        }
    }

    suspend fun pullFromCloud() {
        val cloudHistory = firestoreSync.getWatchHistory(prefs.getActiveProfileId())
        // A non-empty cloud history replaces the local one entirely; an empty one keeps local
        // data.
        if (cloudHistory.isNotEmpty()) {
            prefs.saveWatchHistory(cloudHistory)
        }
    }

    suspend fun pushToCloud() {
        firestoreSync.saveWatchHistory(prefs.getActiveProfileId(), prefs.getWatchHistory())
    }
}
