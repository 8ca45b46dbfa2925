/*
 * Opens PlayerActivity directly with the extras its callers pass. It checks live programme info,
 * pause and resume, favourites and custom lists, resuming from Continue Watching, retries on a
 * refused stream, episode navigation with the next-episode countdown, and OpenSubtitles login,
 * search and cues. Every controller built is recorded in opened and torn down after each test, so
 * no player outlives its test. ready polls in 1 ms steps until the player reports STATE_READY.
 * Timing assertions use ranges, because positions are only read after whole clock steps.
 */
package com.telnenex.lit_iptv

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.media3.common.Player
import app.content.ContentRepository
import app.content.CustomListRepo
import app.content.FavoritesRepo
import app.data.store.PreferencesStore
import app.subtitles.XtreamRepository
import com.telnenex.lit_iptv.data.model.XtreamCredentials
import com.telnenex.lit_iptv.player.PlayerActivity
import com.telnenex.lit_iptv.ui.main.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import standin.OpenSubtitlesServer
import java.time.Duration

/**
 * The player opened as its callers open it, on the stand-in's streams: a mu-law WAV tone (movies and
 * episodes 60 s, channels an hour) that Robolectric cannot decode, so the player runs it on the
 * test's clock, which [later] moves on.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerTest : AppTestBase() {
    /**
     * Controllers are kept in the order they were built. A test that closes one early removes it
     * here, so releasePlayers does not destroy it a second time.
     */
    private val opened = mutableListOf<ActivityController<*>>()

    @After
    fun releasePlayers() = opened.forEach { it.pause().stop().destroy() }

    /**
     * Resolves the type from the global Koin context, so the test works on the same instances the
     * activities receive.
     */
    private inline fun <reified T> koin(): T = GlobalContext.get().get()

    /**
     * Logs in through XtreamRepository, blocking until the login completes, before any player
     * opens. It returns the credentials, whose base URL is used to build the stream URLs.
     */
    private fun loggedIn(): XtreamCredentials {
        val creds = XtreamCredentials(xtream().url(), "demo", "demo123")
        runBlocking { koin<XtreamRepository>().login(creds) }
        return creds
    }

    private fun play(intent: Intent): PlayerActivity =
        Robolectric.buildActivity(PlayerActivity::class.java, intent).also { opened.add(it) }.setup().get()

    /**
     * is_live is derived from the type, so only "live" marks the stream as live.
     */
    private fun intent(url: String, title: String, type: String) =
        Intent(RuntimeEnvironment.getApplication(), PlayerActivity::class.java)
            .putExtra("stream_url", url).putExtra("title", title)
            .putExtra("content_type", type).putExtra("is_live", type == "live")

    /** Moves the clock on by [ms]: the player's position, the app's timers. */
    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Each poll moves the clock by 1 ms, so work the player posts to the main looper gets to run
     * between checks.
     */
    private fun ready(player: PlayerActivity) = idleUntil { later(1); player.player.playbackState == Player.STATE_READY }

    /**
     * Calls onKeyDown directly rather than dispatching the event, so only the activity's own key
     * handling is exercised.
     */
    private fun key(player: PlayerActivity, code: Int) = player.onKeyDown(code, KeyEvent(KeyEvent.ACTION_DOWN, code))

    private fun latestDialog() = ShadowAlertDialog.getLatestDialog() as AlertDialog

    /**
     * Reads every item of the dialog's list adapter as a string, in list order.
     */
    private fun items(dialog: AlertDialog) = (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it).toString() }

    /** The first view under [root] that [test] picks. */
    private fun find(root: View, test: (View) -> Boolean): View? = when {
        test(root) -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), test) }
        else -> null
    }

    private fun field(dialog: AlertDialog, index: Int = 0): EditText {
        val fields = mutableListOf<EditText>()
        // The predicate always returns false, so the walk visits every view and collects all
        // EditTexts in tree order. The index then picks one of them, for example 1 for the
        // password field of the login dialog.
        find(dialog.window!!.decorView) { if (it is EditText) fields.add(it); false }
        return fields[index]
    }

    private fun click(root: View, text: String) {
        var view = find(root) { it is TextView && it.text.toString() == text } ?: error("no $text")
        // The matched label often has no listener of its own, so the loop climbs to the nearest
        // ancestor that has one.
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
    }

    @Test
    fun aLiveChannelShowsItsProgrammeTheControlsActAndHideAndItCanBeKept() {
        val creds = loggedIn()
        val player = play(intent("${creds.baseUrl}/live/demo/demo123/101.ts", "Harbor News 24", "live").putExtra("stream_id", 101))
        ready(player)
        idleUntil { player.binding.epgContainer.isShown }
        val programmes = listOf("Morning Headlines", "Business Desk", "Weather Watch", "The Evening Report")
        // The test does not fix which programme is current. It finds the current one's index and
        // expects the next in order, wrapping around, so index 3 is followed by "Morning
        // Headlines".
        val now = programmes.indexOf(player.binding.nowPlayingText.text.removePrefix("Now: "))
        assertTrue(screen(player).startsWith("Harbor News 24\n"))
        assertTrue(now >= 0)
        assertEquals("Next: ${programmes[(now + 1) % programmes.size]}", player.binding.nextProgramText.text.toString())

        player.binding.playPauseButton.performClick()
        // The playback thread reports the position it paused at a moment later: read it after that.
        Thread.sleep(500)
        later(1)
        val at = player.player.currentPosition
        later(2000)
        // While paused, 2 s of clock time may move the position by less than 100 ms.
        assertTrue(player.player.currentPosition < at + 100)
        player.binding.playPauseButton.performClick()
        // After resuming, the position must gain at least the 2 s the clock has moved.
        idleUntil { later(100); player.player.currentPosition >= at + 2000 }

        player.binding.favouriteButton.performClick()
        assertEquals("★ Favourite", player.binding.favouriteButton.text.toString())
        assertTrue(koin<FavoritesRepo>().isFavorite(101, "live"))
        player.binding.addToListButton.performClick()
        // Item 0 is "✚ Create new list...", which opens a dialog with a name field.
        shadowOf(latestDialog()).clickOnItem(0)
        val newList = latestDialog()
        field(newList).setText("Morning news")
        newList.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { true }
        // Custom lists use the content type "channel", while the favourite above was stored under
        // "live".
        val list = koin<CustomListRepo>().getListsByContentType("channel").single()
        assertEquals("Morning news", list.name)
        assertEquals(listOf(101), list.itemIds.toList())
        player.binding.addToListButton.performClick()
        // On reopening, the list that already holds this channel shows a tick and offers removal.
        assertEquals(listOf("✚ Create new list...", "✓ Morning news (remove)"), items(latestDialog()))
        latestDialog().dismiss()

        // Left alone, the controls hide; a key brings them back.
        later(7000)
        assertFalse(player.binding.controlsOverlay.isShown)
        key(player, KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(player.binding.controlsOverlay.isShown)
        // The key brings back the controls without closing the player.
        assertFalse(player.isFinishing)
    }

    @Test
    fun aMovieLeftMidwayShowsInContinueWatchingAndResumesThere() {
        val creds = loggedIn()
        koin<PreferencesStore>().saveCredentials(creds)
        val url = "${creds.baseUrl}/movie/demo/demo123/1001.mp4"
        val first = play(intent(url, "Night Runner", "movie").putExtra("stream_id", 1001).putExtra("resume_position_ms", 0L))
        ready(first)
        later(20_000)
        // Pausing at about 20 s and then seeking forward 10 s puts the position near 30 s. The
        // range allows for the slack of the clock steps.
        key(first, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        first.binding.seekForwardButton.performClick()
        assertEquals("+10s", first.binding.seekOverlay.text.toString())
        val left = first.player.currentPosition
        assertTrue(left in 28_000..31_000)
        // This is the truncated percentage watched, for example 30_000 of 60_000 ms gives 50.
        val percent = (left.toFloat() / first.player.duration * 100).toInt()
        later(1000)
        // The expected text does not pad the seconds with a zero, which holds because left is 28
        // to 31 s.
        assertEquals("00:${left / 1000}", first.binding.timePosition.text.toString())
        assertEquals("01:00", first.binding.timeDuration.text.toString())
        // The first player is torn down and taken out of opened before the main screen is built,
        // so releasePlayers does not close it again.
        key(first, KeyEvent.KEYCODE_BACK)
        first.onBackPressed()
        opened.removeAt(0).pause().stop().destroy()

        val main = Robolectric.buildActivity(MainActivity::class.java).also { opened.add(it) }.setup().get()
        // Polls until the text right after the Continue Watching heading reads the percentage and
        // then the title. With an empty default, a missing heading fails the check instead of
        // throwing.
        idleUntil { later(20); screen(main).substringAfter("Continue Watching\n", "").startsWith("$percent%\nNight Runner\n") }
        click(main.window.decorView, "Night Runner")
        // The intent that the main screen started is fed into a new player, which is then checked
        // for the same URL and the saved position.
        val again = play(shadowOf(main).nextStartedActivity)
        ready(again)
        assertEquals(url, again.streamUrl)
        // Playback must resume no earlier than the point left and no more than 1 s after it.
        assertTrue(again.player.currentPosition in left..left + 1000)
    }

    @Test
    fun aStreamTheServerRefusesIsRetriedThenShowsTheErrorOverlay() {
        val creds = loggedIn()
        // The path carries a password other than demo123, which the server refuses.
        val player = play(intent("${creds.baseUrl}/movie/demo/wrong/1001.mp4", "Night Runner", "movie").putExtra("stream_id", 1001))
        val seen = mutableSetOf<String>()
        // Polling every 250 ms, the loop collects each loading text shown until the error layout
        // appears. Blank text seen between attempts is removed before comparing, so exactly the
        // three numbered retries must have appeared.
        idleUntil(60_000) {
            later(250)
            if (player.binding.loadingIndicator.isShown) seen.add(player.binding.loadingText.text.toString())
            player.binding.errorLayout.isShown
        }
        assertEquals(setOf("Reconnecting (1/3)…", "Reconnecting (2/3)…", "Reconnecting (3/3)…"), seen - "")
        assertEquals("This stream is not available", player.binding.errorText.text.toString())
        player.binding.retryButton.performClick()
        assertFalse(player.binding.errorLayout.isShown)
        // Retry hides the error and starts counting the retries again from 1/3.
        idleUntil(30_000) { later(250); player.binding.loadingText.text.toString() == "Reconnecting (1/3)…" }
    }

    @Test
    fun anEpisodeHasItsPanelNextAndPreviousAndTheCountdownToTheNext() {
        val creds = loggedIn()
        // As the series screen opens it: the whole series as the playlist.
        val episodes = runBlocking { koin<ContentRepository>().fetchSeriesInfo(2001) }.allSeasons.values.flatten()
        val player = play(intent("${creds.baseUrl}/series/demo/demo123/20011.mp4", "Dockside Detectives - Low Tide", "series")
            .putExtra("series_id", 2001).putExtra("series_name", "Dockside Detectives")
            .putExtra("season_number", 1).putExtra("episode_number", 1)
            .putParcelableArrayListExtra("episode_playlist", ArrayList(episodes)).putExtra("current_episode_index", 0))
        // This is true only when the title, the episode label and the episode id in the stream URL
        // all agree, so a partly updated switch fails.
        fun playing(title: String, label: String) =
            player.binding.tvTitle.text == "Dockside Detectives - $title" && player.binding.tvEpisodeInfo.text == label &&
                player.streamUrl.endsWith("/${episodes.first { it.title == title }.id}.mp4")
        ready(player)
        assertTrue(playing("Low Tide", "S1, E1"))
        player.binding.nextEpisodeButton.performClick()
        assertTrue(playing("Cargo", "S1, E2"))
        player.binding.prevEpisodeButton.performClick()
        assertTrue(playing("Low Tide", "S1, E1"))

        player.binding.episodesButton.performClick()
        // The check waits until the list holds three rows, the number of season 1 episodes.
        idleUntil { later(20); player.binding.episodesList.childCount == 3 }
        assertTrue(player.binding.seriesPanel.isShown)
        assertEquals(listOf("Season 1", "Season 2"), (0 until player.binding.seasonSpinner.count).map { player.binding.seasonSpinner.getItemAtPosition(it) })
        player.binding.seasonSpinner.setSelection(1)
        idleUntil { later(20); find(player.binding.episodesList) { it is TextView && it.text == "S2, E1: New Berth" } != null }
        player.binding.seasonSpinner.setSelection(0)
        idleUntil { later(20); find(player.binding.episodesList) { it is TextView && it.text == "S1, E3: Fog Bank" } != null }
        // Picking an episode closes the panel and plays that episode.
        click(player.binding.episodesList, "S1, E3: Fog Bank")
        assertFalse(player.binding.seriesPanel.isShown)
        assertTrue(playing("Fog Bank", "S1, E3"))
        // Previous from E3 goes to E2, which shows that the playlist position follows the episode
        // picked from the panel.
        player.binding.prevEpisodeButton.performClick()
        assertTrue(playing("Cargo", "S1, E2"))

        // The countdown shows in the last 15 s only; picking another episode then stops it.
        ready(player)
        // At 40 s into a 60 s episode the countdown, which covers only the last 15 s, is not yet
        // due.
        later(40_000)
        assertFalse(player.binding.nextEpisodeOverlay.isShown)
        idleUntil { later(250); player.binding.nextEpisodeOverlay.isShown }
        // The countdown starts from the 45 s mark, and 44_500 leaves half a second of slack for
        // the clock steps.
        assertTrue(player.player.currentPosition >= 44_500)
        assertTrue(player.binding.nextEpisodeCountdown.text.startsWith("Next episode in "))
        player.binding.episodesButton.performClick()
        idleUntil { later(20); player.binding.episodesList.childCount == 3 }
        click(player.binding.episodesList, "S1, E1: Low Tide")
        // Picking an episode from the panel hides the countdown.
        assertFalse(player.binding.nextEpisodeOverlay.isShown)
        ready(player)
        // At 20 s Low Tide is still well before its countdown, so it is still playing.
        later(20_000)
        assertTrue(playing("Low Tide", "S1, E1"))

        // Left to run out, the countdown plays the next episode.
        idleUntil { later(250); player.binding.nextEpisodeOverlay.isShown }
        // When the countdown runs out, the next episode, Cargo, starts and the overlay goes away.
        idleUntil { later(500); playing("Cargo", "S1, E2") }
        assertFalse(player.binding.nextEpisodeOverlay.isShown)
    }

    @Test
    fun subtitlesAskForALoginThenSearchDownloadAndShowTheirCues() {
        // The subtitle server is stopped in finally, so a failed assertion does not leave it
        // running.
        val subtitles = OpenSubtitlesServer.start()
        try {
            // Points the app's OpenSubtitles base URL setting at this server before the player
            // opens.
            koin<PreferencesStore>().putString("opensub_base_url", subtitles.url())
            val creds = loggedIn()
            val player = play(intent("${creds.baseUrl}/movie/demo/demo123/1001.mp4", "The Silent Harbor", "movie").putExtra("stream_id", 1001))
            ready(player)
            player.binding.audioButton.performClick()
            assertEquals(listOf("Track 1: Mono"), items(latestDialog()))
            latestDialog().dismiss()

            player.binding.subtitleButton.performClick()
            click(latestDialog().window!!.decorView, "Search OpenSubtitles…")
            val login = latestDialog()
            assertEquals("OpenSubtitles Login", shadowOf(login).title)
            field(login, 0).setText("demo")
            field(login, 1).setText("wrong")
            login.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idleUntil { ShadowToast.getTextOfLatestToast() == "Login failed: Invalid username or password" }
            // A failed login keeps the dialog open with its fields, so the password can be
            // corrected in place.
            assertTrue(login.isShowing)
            field(login, 1).setText("demo123")
            login.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // A successful login replaces the login dialog with the search dialog.
            idleUntil { latestDialog() !== login }
            assertFalse(login.isShowing)

            val empty = latestDialog()
            field(empty).setText("  ")
            val toasts = ShadowToast.shownToastCount()
            empty.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // No search ran: no "Searching subtitles..." toast and no results dialog.
            assertEquals(toasts, ShadowToast.shownToastCount())
            assertSame(empty, latestDialog())

            player.binding.subtitleButton.performClick()
            click(latestDialog().window!!.decorView, "Search OpenSubtitles…")
            val search = latestDialog()
            field(search).setText("silent harbor")
            search.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idleUntil { latestDialog() !== search }
            val results = latestDialog()
            assertEquals(listOf("EN · The.Silent.Harbor.2019.1080p.WEB"), items(results))
            shadowOf(results).clickOnItem(0)
            // subtitlesEnabled turns true once the chosen result has been downloaded and loaded.
            idleUntil { player.subtitlesEnabled }

            // Cues: 1.0-3.5 s and 4.0-6.2 s into the film, shown as it gets there.
            val overlay = player.binding.subtitleOverlay
            // Polls in 100 ms steps until the overlay shows the given text, or hides when the text
            // is null, and returns the position at that moment. Each check therefore lands within
            // 400 ms after a cue edge.
            fun at(text: String?): Long {
                idleUntil { later(100); if (text == null) !overlay.isShown else overlay.isShown && overlay.text == text }
                return player.player.currentPosition
            }
            assertTrue(at("The fog came in early tonight.") in 1000..1400)
            assertTrue(at(null) in 3500..3900)
            assertTrue(at("Keep the lamp lit until the boats return.") in 4000..4400)
        } finally {
            subtitles.stop()
        }
    }
}
