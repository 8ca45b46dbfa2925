package app.login

import android.util.Log
import com.telnenex.lit_iptv.ui.auth.LoginActivity
import java.net.URI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Restores a saved cloud M3U playlist and opens the main screen. Otherwise it tries the
 * saved Xtream credentials, and failing that shows the server list.
 */
suspend fun LoginActivity.cloudPlaylistRestore() {
    // Try the cloud M3U first, then fall back to Xtream credentials
    if (restoreFromCloud()) return
    try {
        // Fall back to saved Xtream credentials
        val savedCreds = cloudSync.getXtreamCredentials().firstOrNull()
        if (savedCreds != null) {
            showLoading("Connecting to ${savedCreds.server.take(30)}...")
            xtreamRepository.login(savedCreds)
            preferences.saveCredentials(savedCreds)
            hideLoading()
            openMainActivity()
            return
        }
    } catch (e: Exception) {}
    // Clears a loading message left by a failed cloud or Xtream attempt, since those paths return
    // without hiding it.
    hideLoading()
    showServerList()
}

private suspend fun LoginActivity.restoreFromCloud(): Boolean {
    // A thrown error, null or empty URL all mean no cloud playlist, so the caller moves on to
    // Xtream.
    val cloudUrl = try { cloudSync.getM3uUrl() } catch (e: Exception) { return false } ?: return false
    if (cloudUrl.isEmpty()) return false
    val playlistId = try {
        showLoading("Loading cloud playlist...")
        // The current time in milliseconds, as text, becomes the id used for both loading and the
        // saved record.
        System.currentTimeMillis().toString()
    } catch (e: Exception) {
        return false
    }
    try {
        val playlist = withContext(Dispatchers.IO) { downloadPlaylist(cloudUrl, playlistId) }
        // An empty playlist counts as failure, so the Xtream fallback still runs.
        if (playlist == null || playlist.entries.isEmpty()) return false
        // A URL without a host is saved under the name "Cloud Playlist".
        preferences.saveM3uPlaylists(listOf(mapOf(
            "id" to playlistId, "name" to (URI(cloudUrl).host ?: "Cloud Playlist"),
            "url" to cloudUrl, "channelCount" to playlist.channelCount,
            "categories" to playlist.categories.size, "enabled" to true, "addedAt" to "")))
        preferences.saveM3uContent("", cloudUrl)
        preferences.setM3uMode(true)
        cachePlaylist(playlist)
        hideLoading()
        openMainActivity(m3u = true)
        return true
    } catch (e: Exception) {
        try {
            Log.w("LoginActivity", "Cloud M3U restore failed: ${e.message}")
        } catch (e2: Exception) {
        }
        return false
    }
}
