/*
 * Downloads the chosen subtitle file on the IO dispatcher, parses it with the activity's SRT
 * parser, toasts the line count and hands the list to the activity. Any exception, including one
 * from parsing, becomes a "Download failed" toast.
 */
package app.player

import android.widget.Toast

import app.subtitles.SubtitleResult

import com.telnenex.lit_iptv.player.PlayerActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SubtitleLoader(private val activity: PlayerActivity, private val subtitle: SubtitleResult) {

    suspend fun load() {
        try {
            val client = activity.openSubtitlesClient.value
            val fileId = subtitle.fileId
            val content = withContext(Dispatchers.IO) {
                client.downloadSubtitle(fileId)
            }
            val subtitles = activity.parseSrt(content)
            // The toasts run after withContext returns to the caller's dispatcher, so load must be
            // called from a main-thread coroutine.
            Toast.makeText(
                activity,
                "Subtitle loaded! (${subtitles.size} lines)",
                Toast.LENGTH_LONG
            ).show()
            activity.onSubtitleTracksLoaded(subtitles)
        } catch (e: Exception) {
            Toast.makeText(
                activity,
                "Download failed: ${e.message}",
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
