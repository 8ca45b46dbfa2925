/*
 * Dispatches one (Any) -> Any callback to several unrelated behaviours, chosen by an integer kind
 * fixed at construction. One class can therefore serve as a credentials matcher, a watch-history
 * filter, the player's episode switcher, list, live and search click handlers, and the Koin
 * start-up block. Each branch casts target and arg to the types it needs. Kinds 0 and 1 return a
 * Boolean, kinds 3 and 4 return whatever the called method returns, and the rest return Unit.
 */
package app.data.store

import android.content.Intent
import android.view.View
import androidx.media3.common.MediaItem
import app.di.AppModules
import app.home.BaseListFragment
import app.home.LiveTvFragment
import app.home.SearchFragment
import com.telnenex.lit_iptv.App
import com.telnenex.lit_iptv.data.model.Channel
import com.telnenex.lit_iptv.data.model.Episode
import com.telnenex.lit_iptv.data.model.Movie
import com.telnenex.lit_iptv.data.model.Series
import com.telnenex.lit_iptv.data.model.WatchHistoryEntry
import com.telnenex.lit_iptv.data.model.XtreamCredentials
import com.telnenex.lit_iptv.player.PlayerActivity
import com.telnenex.lit_iptv.ui.detail.MovieDetailActivity
import com.telnenex.lit_iptv.ui.detail.SeriesDetailActivity
import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinApplication

/**
 * A single callable whose behaviour depends on kind. target and arg must have the types that kind
 * casts them to, otherwise a ClassCastException is thrown.
 */
class ActionLambda(private val target: Any, private val kind: Int) :
    (Any) -> Any {
    /**
     * The when is the function's value, so each branch's last expression is the result; the early
     * `return Unit` exits abandon the rest of a branch.
     */
    override operator fun invoke(arg: Any): Any { return when (kind) {
        // Kind 0 treats credentials as the same account when server and username match, ignoring
        // the password, which is the same rule addRecentCredentials uses to drop duplicates.
        0 -> (arg as XtreamCredentials).let { existing ->
            val incoming = target as XtreamCredentials
            existing.server == incoming.server && existing.username == incoming.username
        }
        // Kind 1 matches a history entry by exact stream URL; target must be the String URL.
        1 -> (arg as WatchHistoryEntry).streamUrl == (target as String)
        2 -> {
            val episode = arg as Episode
            val activity = target as PlayerActivity
            // Kind 2 switches the player to another episode of the loaded series. The panel is
            // closed before any check, so it closes even when the switch is abandoned below.
            activity.closeSeriesPanel()

            val playlist = activity.episodePlaylist ?: return Unit
            val newIndex = playlist.indexOfFirst { it.id == episode.id }
            // An episode missing from the playlist (index -1), or absent credentials, leaves the
            // current playback untouched.
            if (newIndex < 0) return Unit

            val credentials = activity.credentialsStore.credentials ?: return Unit
            val url = episode.streamUrl(credentials.baseUrl, credentials.username, credentials.password)

            // saveWatchHistory runs while the activity still holds the old episode's fields,
            // before they are overwritten below.
            activity.saveWatchHistory()
            activity.currentEpisodeIndex = newIndex
            activity.streamUrl = url
            activity.currentTitle = "${activity.seriesName ?: ""} - ${episode.title}"
            activity.episodeNumber = episode.episodeNum
            activity.seasonNumber = episode.season
            // The new episode starts at zero, and the next-episode, retry and foreground-resume
            // state is reset so none of it carries over from the previous episode.
            activity.resumePositionMs = 0L
            activity.nextEpisodeShown = false
            activity.nextEpisodeDismissed = false
            activity.nextEpisodeJob?.cancel()
            activity.binding.nextEpisodeOverlay.visibility = View.GONE
            activity.retryCount = 0
            activity.resumeOnForeground = false

            activity.binding.tvTitle.text = activity.currentTitle
            // For season 2, episode 5 this shows "S2, E5".
            activity.binding.tvEpisodeInfo.text = "S${activity.seasonNumber}, E${activity.episodeNumber}"
            activity.binding.tvEpisodeInfo.visibility = View.VISIBLE

            activity.disableSubtitles(removeExisting = false)

            // The new media item replaces the current one, and prepare plus playWhenReady start it
            // without further input.
            activity.player.setMediaItem(MediaItem.Builder().setUri(url).build())
            activity.player.prepare()
            activity.player.playWhenReady = true
            Unit
        }
        3 -> (target as BaseListFragment).onItemSelected(arg)
        4 -> {
            val channel = arg as Channel
            (target as LiveTvFragment).playChannel(channel)
        }
        5 -> {
            val fragment = target as SearchFragment
            // Kind 5 opens the screen that matches the search result's type; an arg of any other
            // type launches nothing.
            when (arg) {
                is Movie -> fragment.startActivity(
                    Intent(fragment.requireContext(), MovieDetailActivity::class.java).putExtra("movie", arg),
                )
                is Series -> fragment.startActivity(
                    Intent(fragment.requireContext(), SeriesDetailActivity::class.java).putExtra("series", arg),
                )
                is Channel -> {
                    val repository = fragment.xtreamRepository.value
                    // An M3U channel plays its own URL; otherwise, without stored credentials no
                    // stream URL can be built, so nothing is launched.
                    val credentials = repository.credentials
                    val streamUrl = arg.directUrl ?: credentials?.let { arg.streamUrl(it.baseUrl, it.username, it.password) } ?: return Unit
                    fragment.startActivity(
                        Intent(fragment.requireContext(), PlayerActivity::class.java).apply {
                            putExtra("stream_url", streamUrl)
                            putExtra("title", arg.name)
                            putExtra("content_type", "live")
                            putExtra("is_live", true)
                        },
                    )
                }
            }
            Unit
        }
        else -> {
            // Any kind outside 0–5 falls through to app start-up, where arg must be the
            // KoinApplication being configured.
            val koinApp = arg as KoinApplication
            val appInstance = target as App
            koinApp.androidContext(appInstance)
            koinApp.modules(AppModules.appModule)
            Unit
        }
    }
}
}
