/*
 * Downloads an M3U playlist from a URL and checks that it parses to at least one entry. It then
 * saves the raw text, switches the app to M3U mode and restarts the main activity. Network work
 * runs on the IO dispatcher, while toasts and navigation stay in the caller's context. Any failure
 * ends in a toast, and nothing is saved unless every check passes.
 */
package app.home

import android.content.Intent
import app.parser.M3uParser
import com.telnenex.lit_iptv.ui.main.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

class PlaylistImportTask(
    private val url: String,
    private val fragment: SettingsFragment
) {
    /**
     * Call from the main thread: the toasts and activity calls run in the caller's context, and
     * only the request and the body read move to the IO dispatcher.
     */
    public suspend fun run() {
            try {
                // A new client is built for each import, with a 15 s connect timeout and a 30 s
                // read timeout.
                val client = OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build()

                val response = withContext(Dispatchers.IO) {
                    client.newCall(Request.Builder().url(url).build()).execute()
                }

                val body = withContext(Dispatchers.IO) { response.body?.string() }
                if (body.isNullOrEmpty()) {
                    android.widget.Toast.makeText(fragment.requireContext(), "Empty response", android.widget.Toast.LENGTH_SHORT).show()
                    return
                }

                // The parse is used only to validate the body and count channels; the raw body,
                // not the parsed playlist, is what gets saved.
                val playlist = M3uParser().parse(body, url)
                if (playlist.entries.isEmpty()) {
                    android.widget.Toast.makeText(fragment.requireContext(), "No channels found", android.widget.Toast.LENGTH_SHORT).show()
                    return
                }

                fragment.settingsStore.saveM3uContent(body, url)
                fragment.settingsStore.setM3uMode(true)
                // Runs after the new content and mode are stored and before MainActivity is
                // relaunched.
                fragment.catalog.clearCache()
                android.widget.Toast.makeText(fragment.requireContext(), "${playlist.channelCount} channels imported", android.widget.Toast.LENGTH_SHORT).show()
                fragment.startActivity(Intent(fragment.requireContext(), MainActivity::class.java))
                fragment.requireActivity().finish()
            } catch (e: Exception) {
                android.widget.Toast.makeText(fragment.requireContext(), "Failed: ${e.message}", android.widget.Toast.LENGTH_SHORT).show()
            }
        }
}
