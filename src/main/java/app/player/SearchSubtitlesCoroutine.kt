package app.player

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.subtitles.SearchSubtitles
import com.telnenex.lit_iptv.player.PlayerActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Searches subtitles off the main thread and shows the results or an error toast. */
class SearchSubtitlesCoroutine(private val activity: PlayerActivity,
    private val query: String, private val language: String) {
  /** Runs the search in the activity's lifecycle scope (the form Java callers use). */
  fun start() = activity.lifecycleScope.launch { this@SearchSubtitlesCoroutine.invoke() }

  suspend fun invoke(): Unit {
      try {
        val client = activity.openSubtitlesClient.value
        val season = activity.seasonNumber
        val episode = activity.episodeNumber
        // The search runs on IO, and the toasts run back on the caller's context.
        val results = withContext(Dispatchers.IO,
            SearchSubtitles(client, language, null, query, season, episode))
        // An empty result gets a toast, not an empty results list.
        if (results.isEmpty()) {
          Toast.makeText(activity, "No subtitles found", Toast.LENGTH_LONG).show()
        } else {
          PlayerActivity.showSubtitleResults(activity, results)
        }
      } catch (e: Exception) {
        // A null message shows as "Search failed: null".
        Toast.makeText(activity, "Search failed: " + e.message, Toast.LENGTH_LONG).show()
      }
  }
}
