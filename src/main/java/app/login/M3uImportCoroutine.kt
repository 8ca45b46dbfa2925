/*
 * Imports an M3U playlist from a URL: it downloads it off the main thread, saves it unless its URL
 * is already saved, switches to M3U mode, syncs to the cloud, caches it, logs analytics and opens
 * the main screen. A null or empty playlist, or any exception, hides the loading state and shows
 * an error instead.
 */
package app.login

import android.os.Bundle
import android.widget.Toast
import com.google.firebase.firestore.SetOptions
import com.telnenex.lit_iptv.data.model.M3UPlaylist
import com.telnenex.lit_iptv.ui.auth.LoginActivity
import java.net.URI
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class M3uImportCoroutine(val activity: LoginActivity, val url: String) {
    suspend fun run() {
        // The current epoch milliseconds serve as both the saved entry's id and the id passed to
        // the download.
        val id = System.currentTimeMillis().toString()
        try {
            val playlist: M3UPlaylist? = withContext(Dispatchers.IO) {
                activity.downloadPlaylist(url, id)
            }
            // A playlist with no entries is handled like a failed download.
            if (playlist != null && !playlist.entries.isEmpty()) {
                val savedPlaylists = activity.preferences.getM3uPlaylists().toMutableList()
                // Only add the playlist if no saved one has the same URL
                if (savedPlaylists.none { it["url"] == url }) {
                    val host = URI(url).host
                    // URI.host is null when no host can be parsed from the URL, so such an entry
                    // is named Playlist; a malformed URL throws in the line above and reaches the
                    // catch block.
                    val name = host ?: "Playlist"
                    val channelCount = playlist.channelCount
                    val categories = playlist.categories.size
                    val addedAt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(Date())
                    savedPlaylists.add(
                        mutableMapOf<String, Any?>(
                        "id" to id,
                        "name" to name,
                        "url" to url,
                        "channelCount" to channelCount,
                        "categories" to categories,
                        "enabled" to true,
                        "addedAt" to addedAt
                    ))
                    activity.preferences.saveM3uPlaylists(savedPlaylists)
                }
                activity.preferences.saveM3uContent("", url)
                activity.preferences.setM3uMode(true)
                val userDoc = activity.cloudSync.getUserDocument()
                userDoc?.set(mapOf("m3uUrl" to url), SetOptions.merge())
                // The whole list, including earlier entries, is sent even when nothing new was
                // added.
                activity.cloudSync.saveM3uPlaylists(savedPlaylists)
                activity.cachePlaylist(playlist)
                val analyticsManager = activity.analytics
                val bundle = Bundle()
                bundle.putInt("channel_count", playlist.channelCount)
                analyticsManager.analytics.logEvent("m3u_import", bundle)
                activity.analytics.logServerConnect("m3u:" + playlist.channelCount + "ch")
                activity.analytics.analytics.setUserProperty("content_source", "m3u")
                Toast.makeText(activity, "${playlist.channelCount} channels imported", Toast.LENGTH_SHORT).show()
                // Reached only if the cloud writes and caching return normally; otherwise the
                // catch shows an error.
                activity.openMainActivity(m3u = true)
            } else {
                activity.hideLoading()
                activity.showError("No channels found in playlist")
            }
        } catch (e: Exception) {
            activity.hideLoading()
            activity.showError("Failed to import: ${e.message}")
        }
    }
}
