/*
 * Fills the caller's channels list from the playlist maps, using seenUrls to drop duplicates
 * across playlists and sourcesLoaded to count playlists that yielded content. For each playlist,
 * the prefs entry under its own key wins, then the shared m3u_content entry, then a raw cache
 * file.
 */
package app.main.tasks

import app.parser.M3uParser
import com.telnenex.lit_iptv.data.model.Channel
import com.telnenex.lit_iptv.ui.main.MainActivity
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * Loads and merges channels from the enabled playlists (stored M3U content first, raw file cache
 * when none is stored), skipping channels whose stream URL was already added.
 */
internal class PlaylistChannelLoader(
    private val playlists: List<Map<String, Any?>>,
    private val activity: MainActivity,
    private val sourcesLoaded: Ref.IntRef,
    private val parser: M3uParser,
    private val seenUrls: LinkedHashSet<String>,
    private val channels: ArrayList<Channel>,
) {
    suspend fun execute() {
        for (pl in playlists) {
            if (pl["enabled"] == false) continue
            // Outside M3U mode, loading stops once any source is counted, including counts the
            // caller set before execute.
            if (!activity.getPrefs().isM3uMode() && sourcesLoaded.element >= 1) break

            // Playlists without a String id are skipped entirely.
            val plId = pl["id"] as? String ?: continue
            val perPlKey = "m3u_content_$plId"

            val content = run {
                activity.getPrefs().prefs.getString(perPlKey, null) ?: activity.getPrefs().prefs.getString("m3u_content", null)
            }

            // The disk file is read only when prefs hold nothing; a missing or empty file falls
            // through and the playlist is not counted.
            if (content.isNullOrEmpty()) {
                val diskFile = File(File(activity.cacheDir, "m3u_raw"), "$plId.m3u")
                if (diskFile.exists() && diskFile.length() > 0) {
                    val plUrl = pl["url"] as? String
                    diskFile.bufferedReader().use { reader ->
                        val parsed = parser.parse(reader, plUrl)
                        for (ch in parsed.toChannels()) {
                            // Channels without a direct URL dedupe by name, so two unnamed-URL
                            // entries called "News" keep only the first.
                            val key = ch.directUrl ?: ch.name
                            if (seenUrls.add(key)) channels.add(ch)
                        }
                    }
                    sourcesLoaded.element++
                    continue
                }
            }

            if (!content.isNullOrEmpty()) {
                val rspChannels = parser.parse(content, null).toChannels()
                for (ch in rspChannels) {
                    val key = ch.directUrl ?: ch.name
                    if (seenUrls.add(key)) channels.add(ch)
                }
                sourcesLoaded.element++
            }
        }
        // This last fallback adds every channel from m3u_content, with no seenUrls check and no
        // source counted.
        if (channels.isEmpty()) {
            val k = "m3u_content"
            val oldContent = activity.getPrefs().prefs.getString(k, null)
            if (!oldContent.isNullOrEmpty()) {
                val parsed = parser.parse(oldContent, null)
                channels.addAll(parsed.toChannels())
            }
        }
    }
}
