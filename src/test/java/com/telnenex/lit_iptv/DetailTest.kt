/*
 * Opens the movie and series detail screens from the grid of a signed-in MainActivity and checks
 * what they show and start. The detail helper clicks a card and builds the started activity from
 * its intent, so the detail screen runs against the same local server. Seeded watch history drives
 * the resume buttons, the time left and the episode progress bars. The last test stops the server
 * first to reach the screens' error paths.
 */
package com.telnenex.lit_iptv

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.telnenex.lit_iptv.data.model.Episode
import com.telnenex.lit_iptv.data.model.WatchHistoryEntry
import com.telnenex.lit_iptv.player.PlayerActivity
import com.telnenex.lit_iptv.ui.detail.MovieDetailActivity
import com.telnenex.lit_iptv.ui.detail.SeriesDetailActivity
import com.telnenex.lit_iptv.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DetailTest : AppTestBase() {
    private fun grid(main: MainActivity) = main.findViewById<RecyclerView>(R.id.rv_register_list)


    /** Clicks [name] on the Movies (2) or Series (3) tab and shows the detail screen it opens. */
    private fun <T : android.app.Activity> detail(main: MainActivity, tab: Int, name: String, type: Class<T>): T {
        openTab(main, tab)
        card(grid(main), name).performClick()
        return Robolectric.buildActivity(type, nextStarted(main)).setup().get()
    }

    @Test
    fun aMovieShowsItsInfoAndPlaysFromWhereItWasLeft() {
        val main = signedIn()
        val url = xtream().url() + "/movie/demo/demo123/1003.mkv"
        // Left at 1,200,000 of 6,900,000 ms, so 5,700,000 ms remain, which is 95 minutes and shows
        // as "1h 35m left" beside a Resume button.
        prefs().saveWatchHistory(listOf(WatchHistoryEntry(url, "The Last Harbor", "movie", null, 1_200_000, 6_900_000, "2024-05-01T10:00:00Z", 1003)))
        val movie = detail(main, 2, "The Last Harbor", MovieDetailActivity::class.java)
        // The audio codec comes from get_vod_info alone.
        idleUntil { screen(movie).contains("pcm_mulaw") && movie.binding.loadingIndicator.visibility == View.GONE }
        val shown = screen(movie)
        for (text in listOf("The Last Harbor", "2019", "★ 7.8", "A retired harbour pilot is pulled back", "Iris Moreau", "Kofi Mensah", "▶  Resume", "1h 35m left"))
            assertTrue(text, shown.contains(text))
        // Bound from the extra, then again with the info: each name is listed once.
        assertEquals("Iris Moreau|Ben Walsh|Kofi Mensah", textsOf(movie.binding.castList))

        movie.binding.playButton.performClick()
        val play = nextStarted(movie)
        assertEquals(PlayerActivity::class.java.name, play.component?.className)
        assertEquals(url, play.getStringExtra("stream_url"))
        assertEquals("movie", play.getStringExtra("content_type"))
        assertEquals(1_200_000L, play.getLongExtra("resume_position_ms", 0))

        movie.binding.favoriteIcon.performClick()
        movie.binding.watchTimeMark.performClick()
        assertEquals("Marked as watched", ShadowToast.getTextOfLatestToast())
        // Marking as watched rewrites the single history entry as finished rather than adding a
        // new one.
        assertTrue(prefs().getWatchHistory().single().isFinished)
        // Tab 4 lists the movie because the favourite icon was clicked above.
        openTab(main, 4)
        idleUntil { screen(main).contains("The Last Harbor") }
    }

    @Test
    fun aSeriesShowsItsSeasonsAndPlaysAnEpisodeWithItsPlaylist() {
        val main = signedIn()
        val undertow = xtream().url() + "/series/demo/demo123/20022.mp4"
        // Undertow, episode 20022 of series 2001, is left at 600,000 of 2,820,000 ms.
        prefs().saveWatchHistory(listOf(WatchHistoryEntry(undertow, "Dockside Detectives - Undertow", "series", null, 600_000, 2_820_000,
            "2024-05-01T10:00:00Z", 20022, 2001, "Dockside Detectives", 2, 2)))
        val series = detail(main, 3, "Dockside Detectives", SeriesDetailActivity::class.java)
        val seasons = series.binding.seasonsLayout
        // Seasons are added only after the info call, so the test waits for two chips and for the
        // overlay to go.
        idleUntil { seasons.childCount == 2 && series.binding.progressOverlay.visibility == View.GONE }
        assertEquals("Season 1|Season 2", textsOf(seasons))
        seasons.getChildAt(0).performClick()
        idleUntil { series.binding.episodesList.childCount > 0 }
        assertEquals(3, series.binding.episodesList.adapter?.itemCount)
        assertEquals("S1 · E1|Low Tide|45 min", cards(series.binding.episodesList).first())

        card(series.binding.episodesList, "Low Tide").performClick()
        val play = nextStarted(series)
        assertEquals(PlayerActivity::class.java.name, play.component?.className)
        assertEquals(xtream().url() + "/series/demo/demo123/20011.mp4", play.getStringExtra("stream_url"))
        assertEquals("Dockside Detectives - Low Tide", play.getStringExtra("title"))
        val playlist = play.getParcelableArrayListExtra<Episode>("episode_playlist")!!
        // The playlist spans every season in order, six episodes in all, with the clicked episode
        // at index 0.
        assertEquals(listOf("20011", "20012", "20013", "20021", "20022", "20023"), playlist.map { it.id })
        assertEquals(0, play.getIntExtra("current_episode_index", -1))
        assertEquals(1, play.getIntExtra("season_number", -1))

        // A row that showed the progress of Undertow shows none for an episode not yet watched.
        seasons.getChildAt(1).performClick()
        val episodes = series.binding.episodesList.adapter!!
        val row = episodes.createViewHolder(series.binding.episodesList, 0)
        // Position 1 of season 2 is Undertow, whose progress track shows. Rebinding the same
        // holder with position 2, an unwatched episode, must hide the track again.
        episodes.bindViewHolder(row, 1)
        assertEquals(View.VISIBLE, row.itemView.findViewById<View>(R.id.progressTrack).visibility)
        episodes.bindViewHolder(row, 2)
        assertEquals(View.GONE, row.itemView.findViewById<View>(R.id.progressTrack).visibility)

        // Play resumes the episode watched last.
        series.binding.playButton.performClick()
        val resume = nextStarted(series)
        assertEquals(undertow, resume.getStringExtra("stream_url"))
        assertEquals(600_000L, resume.getLongExtra("resume_position_ms", 0))
        // Resuming still passes the whole six-episode playlist, not just the current season.
        assertEquals(6, resume.getParcelableArrayListExtra<Episode>("episode_playlist")?.size)

        series.binding.favoriteButton.performClick()
        openTab(main, 4)
        idleUntil { screen(main).contains("Dockside Detectives") }
    }

    @Test
    fun whenTheInfoCallFailsTheDetailScreensShowTheirErrorState() {
        val main = signedIn()
        openTab(main, 3)
        // Stopping the server after the grid has loaded makes only the detail screens' info calls
        // fail.
        xtream().stop()
        val series = detail(main, 3, "Flatmates", SeriesDetailActivity::class.java)
        idleUntil { series.binding.progressOverlay.visibility == View.GONE }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to load series info"))
        assertEquals(0, series.binding.seasonsLayout.childCount)
        // The plot still shows because it comes from the Series passed in the intent, not from the
        // failed call.
        assertTrue(screen(series).contains("Four strangers share a small flat"))

        val movie = detail(main, 2, "Night Runner", MovieDetailActivity::class.java)
        idleUntil { movie.binding.loadingIndicator.visibility == View.GONE }
        assertTrue(screen(movie).contains("A courier with a perfect record"))
        // With no history for this movie, the button reads Play rather than Resume.
        assertTrue(screen(movie).contains("▶  Play"))
    }
}
