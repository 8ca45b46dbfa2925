/*
 * Drives the main screen's tabs against the local Xtream server through Robolectric, from a
 * signed-in MainActivity. The top-level helpers read what the screen shows: textsOf flattens
 * visible texts with "|", cards and card read the laid-out children of a RecyclerView, and pick
 * clicks an entry of the newest dialog. nextStarted pops the next intent a screen started. Each
 * test seeds PreferencesStore where needed, opens a tab, filters, sorts, searches or long-clicks,
 * and then checks the card texts, the intent extras of what was started, or the stored state.
 */
package com.telnenex.lit_iptv

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.content.FavoritesRepo
import app.data.store.PreferencesStore
import app.firestore.FirestoreSync
import com.google.firebase.auth.FirebaseAuth
import com.telnenex.lit_iptv.data.model.Movie
import com.telnenex.lit_iptv.data.model.Series
import com.telnenex.lit_iptv.data.model.SubscriptionState
import com.telnenex.lit_iptv.data.model.WatchHistoryEntry
import com.telnenex.lit_iptv.player.PlayerActivity
import com.telnenex.lit_iptv.ui.auth.LoginActivity
import com.telnenex.lit_iptv.ui.detail.MovieDetailActivity
import com.telnenex.lit_iptv.ui.detail.SeriesDetailActivity
import com.telnenex.lit_iptv.ui.main.MainActivity
import com.telnenex.lit_iptv.ui.upgrade.UpgradeActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

/** Selects tab [tab] (0 Home ... 6 Settings) once the bar is free, and waits until its screen shows. */
fun AppTestBase.openTab(main: MainActivity, tab: Int) = idleUntil {
    // selectTab is called again on every poll, because a call made while the bar is still
    // switching may not take. The wait ends only once the selection has settled and the tab's
    // fragment view is on screen.
    main.selectTab(tab)
    main.selectedTab == tab && !main.isSwitchingTab &&
        main.supportFragmentManager.findFragmentById(R.id.tab_content_container)?.view?.isShown == true
}

/**
 * Resolves the store from Koin's global context, so it works only after the app has started Koin,
 * which signedIn ensures.
 */
fun prefs(): PreferencesStore = KoinJavaComponent.get(PreferencesStore::class.java)

/** The texts shown inside [view], joined by "|". */
fun textsOf(view: View): String = when {
    // Hidden views and blank texts add nothing, so a card whose rating badge is gone reads just
    // "Night Runner" instead of "★ 7.2|Night Runner".
    !view.isShown -> ""
    view is TextView -> view.text.toString()
    view is ViewGroup -> (0 until view.childCount).map { textsOf(view.getChildAt(it)) }.filter { it.isNotBlank() }.joinToString("|")
    else -> ""
}

/** The texts of the cards [list] shows once laid out, one string per card. */
fun cards(list: RecyclerView): List<String> {
    // Idling first lets the RecyclerView lay out pending changes. Only attached children are read,
    // so cards scrolled off screen are not listed.
    shadowOf(Looper.getMainLooper()).idle()
    return (0 until list.childCount).map { textsOf(list.getChildAt(it)) }
}

/** The shown card of [list] whose texts include [text]. */
fun card(list: RecyclerView, text: String): View {
    shadowOf(Looper.getMainLooper()).idle()
    // first throws NoSuchElementException when no shown card contains the text, which fails the
    // test at the lookup itself.
    return (0 until list.childCount).map { list.getChildAt(it) }.first { textsOf(it).contains(text) }
}

/** Picks the entry of the dialog shown last whose label includes [label]. */
fun pick(label: String) {
    val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
    val items = dialog.listView.adapter
    // Items are matched by a substring of their toString, so "Add to List" and "Add to Favourites"
    // must differ within the label given; first throws if nothing matches.
    shadowOf(dialog).clickOnItem((0 until items.count).first { items.getItem(it).toString().contains(label) })
}

/**
 * Robolectric removes the intent it returns, so each call sees the activity started after the one
 * seen by the call before.
 */
fun nextStarted(activity: Activity): Intent = shadowOf(activity).nextStartedActivity ?: error("nothing started")

@RunWith(RobolectricTestRunner::class)
class BrowseTest : AppTestBase() {
    // Live TV, Movies, Series and Search all show their results in this same RecyclerView id, so
    // one helper serves every tab.
    private fun grid(main: MainActivity) = main.findViewById<RecyclerView>(R.id.rv_register_list)


    // Matches the chip's full text exactly and throws if no chip has it.
    private fun chip(main: MainActivity, label: String) {
        val chips = main.findViewById<LinearLayout>(R.id.ll_register_tabs)
        (0 until chips.childCount).map { chips.getChildAt(it) as TextView }.first { it.text == label }.performClick()
    }

    // Relies on sections_container holding each row as a title TextView directly followed by its
    // RecyclerView. The null result for a missing title lets tests wait for a row to appear or
    // vanish.
    private fun homeRow(main: MainActivity, title: String): RecyclerView? {
        val rows = main.findViewById<LinearLayout>(R.id.sections_container)
        val i = (0 until rows.childCount).firstOrNull { (rows.getChildAt(it) as? TextView)?.text == title } ?: return null
        return rows.getChildAt(i + 1) as RecyclerView
    }

    // Setting the text triggers the filter; idling runs the work it posts before the grid is read.
    private fun search(main: MainActivity, text: String) {
        main.findViewById<EditText>(R.id.et_reg_user).setText(text)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun homeShowsTheRowsAndPlaysOrOpensFromThem() {
        val main = signedIn()
        // Left by the player: 20 minutes into a movie.
        val movieUrl = xtream().url() + "/movie/demo/demo123/1003.mkv"
        // One history entry at 1,200,000 of 6,900,000 ms, which the Continue Watching card shows
        // as 17% (0.174 rounded down).
        prefs().saveWatchHistory(listOf(WatchHistoryEntry(movieUrl, "The Last Harbor", "movie", null, 1_200_000, 6_900_000, "2024-05-01T10:00:00Z", 1003)))
        openTab(main, 1)
        card(grid(main), "Harbor News 24").performClick()
        // Popping the channel's player intent here keeps later nextStarted calls aligned with
        // later clicks.
        nextStarted(main)
        openTab(main, 2)
        card(grid(main), "Night Runner").performLongClick()
        pick("Add to Favourites")

        openTab(main, 0)
        // The home rows are rebuilt asynchronously when the tab opens, so the test waits for the
        // last row it needs.
        idleUntil { homeRow(main, "Favourites") != null }
        assertEquals(listOf("17%|The Last Harbor"), cards(homeRow(main, "Continue Watching")!!))
        assertEquals(listOf("Harbor News 24|#1"), cards(homeRow(main, "Recent Channels")!!))
        assertEquals(listOf("★ 7.2|Night Runner"), cards(homeRow(main, "Favourites")!!))

        // Continue watching resumes where the player stopped.
        card(homeRow(main, "Continue Watching")!!, "The Last Harbor").performClick()
        val resume = nextStarted(main)
        assertEquals(PlayerActivity::class.java.name, resume.component?.className)
        assertEquals(movieUrl, resume.getStringExtra("stream_url"))
        assertEquals(1_200_000L, resume.getLongExtra("resume_position_ms", 0))
        card(homeRow(main, "Recent Channels")!!, "Harbor News 24").performClick()
        // Live URLs are built from the server URL, the account path and stream id 101 with a .ts
        // suffix.
        assertEquals(xtream().url() + "/live/demo/demo123/101.ts", nextStarted(main).getStringExtra("stream_url"))
        card(homeRow(main, "Favourites")!!, "Night Runner").performClick()
        assertEquals(1001, nextStarted(main).getParcelableExtra<Movie>("movie")?.streamId)

        card(homeRow(main, "Recent Channels")!!, "Harbor News 24").performLongClick()
        pick("Remove from Recent Channels")
        // Removing the recent channel rebuilds the rows. Waiting for the Favourites row as well
        // avoids reading a half-built list.
        idleUntil { homeRow(main, "Recent Channels") == null && homeRow(main, "Favourites") != null }
        assertEquals(emptyList<Int>(), prefs().recentChannels)
    }

    @Test
    fun refreshBringsInTheFavouritesOfTheCloud() {
        val main = signedIn()
        openTab(main, 0)
        // A signed-in Firebase user is needed for FirestoreSync to write under an account.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("refresh@example.com", "secret1")
        // Another device of the same account has favourited a movie.
        runBlocking { FirestoreSync.saveFavorites(prefs().getActiveProfileId(), mapOf("movie" to setOf(1101))) }
        assertEquals(null, homeRow(main, "Favourites"))
        main.findViewById<Button>(R.id.btn_refresh).performClick()
        // The refresh waits a second for the cloud before it rebuilds the rows.
        idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); homeRow(main, "Favourites") != null }
        assertEquals(listOf("★ 8.1|Quiet Fields"), cards(homeRow(main, "Favourites")!!))
    }

    @Test
    fun liveTvFiltersSortsShowsTheGuideAndPlaysAChannel() {
        val main = signedIn()
        openTab(main, 1)
        // The server offers seven channels in all before any chip or search narrows them.
        assertEquals(7, grid(main).adapter?.itemCount)
        chip(main, "Sports")
        assertEquals(listOf("HD|Arena Sports HD", "Fairway Golf", "Pitch Side"), cards(grid(main)))
        search(main, "golf")
        assertEquals(listOf("Fairway Golf"), cards(grid(main)))
        search(main, "")
        val sort = main.findViewById<Button>(R.id.btn_remote_select)
        sort.performClick()
        // Two clicks step the sort from its first mode through to Z→A; the grid then lists the
        // Sports channels in reverse order.
        sort.performClick()
        assertEquals("Z→A", sort.text)
        assertEquals(listOf("Pitch Side", "Fairway Golf", "HD|Arena Sports HD"), cards(grid(main)))

        // Sort & filter dialog: HD channels only.
        sort.performLongClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("Sort & Filter", shadowOf(dialog).title)
        // The assertions that follow expect the sort label to gain "· HD" and the grid to keep
        // only the HD channel once this choice is confirmed.
        dialog.findViewById<RadioButton>(2003).performClick()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Z→A · HD", sort.text)
        assertEquals(listOf("HD|Arena Sports HD"), cards(grid(main)))

        // Guide: now and next from the server's short EPG.
        main.findViewById<Button>(R.id.btn_view_toggle).performClick()
        // The guide loads its EPG in the background; "NEXT" shows once the data is bound.
        idleUntil { textsOf(grid(main)).contains("NEXT") }
        val titles = listOf("Match Day Preview", "Live Football: Rivers vs Hills", "Full-Time Analysis")
        val row = textsOf(card(grid(main), "Arena Sports HD")).split("|")
        assertEquals("NOW", row[1])
        // Which programme is now and which is next depends on the current time against the
        // server's schedule, so only membership in the three titles and their difference are
        // checked.
        assertTrue(row.toString(), row[2] in titles && row[5] in titles && row[2] != row[5])

        card(grid(main), "Arena Sports HD").performClick()
        val play = nextStarted(main)
        assertEquals(PlayerActivity::class.java.name, play.component?.className)
        assertEquals(xtream().url() + "/live/demo/demo123/201.ts", play.getStringExtra("stream_url"))
        assertTrue(play.getBooleanExtra("is_live", false))
        // Starting playback records the channel at the head of the recent list.
        assertEquals(listOf(201), prefs().recentChannels)
    }

    @Test
    fun theGuideShowsOnlyTheChannelsTheSearchFinds() {
        val main = signedIn()
        openTab(main, 1)
        main.findViewById<Button>(R.id.btn_view_toggle).performClick()
        search(main, "news")
        // The search also narrows the guide view, leaving one row.
        assertEquals(1, grid(main).adapter?.itemCount)
        idleUntil { textsOf(grid(main)).contains("NEXT") }
        assertTrue(cards(grid(main)).single().startsWith("Harbor News 24|NOW|"))
    }

    @Test
    fun moviesAndSeriesShowTheirCategoriesAndOpenTheDetail() {
        val main = signedIn()
        openTab(main, 2)
        assertEquals("All|Action|Drama", textsOf(main.findViewById(R.id.ll_register_tabs)))
        chip(main, "Drama")
        assertEquals(listOf("★ 8.1|Quiet Fields", "★ 7.4|Letters from Ashford"), cards(grid(main)))
        card(grid(main), "Quiet Fields").performClick()
        val movie = nextStarted(main)
        assertEquals(MovieDetailActivity::class.java.name, movie.component?.className)
        assertEquals(1101, movie.getParcelableExtra<Movie>("movie")?.streamId)
        card(grid(main), "Letters from Ashford").performLongClick()
        pick("Add to Favourites")
        // The long-press choice writes through FavoritesRepo at once, so the repository is checked
        // directly with no wait.
        assertTrue(KoinJavaComponent.get<FavoritesRepo>(FavoritesRepo::class.java).isFavorite(1102, "movie"))

        openTab(main, 3)
        assertEquals("All|Crime|Comedy", textsOf(main.findViewById(R.id.ll_register_tabs)))
        chip(main, "Comedy")
        assertEquals(listOf("★ 7.1|Flatmates", "★ 6.8|Corner Bakery"), cards(grid(main)))
        card(grid(main), "Corner Bakery").performClick()
        val series = nextStarted(main)
        assertEquals(SeriesDetailActivity::class.java.name, series.component?.className)
        assertEquals(2102, series.getParcelableExtra<Series>("series")?.seriesId)
    }

    @Test
    fun addToListNeedsProAndThenMakesAListChip() {
        val main = signedIn()
        openTab(main, 2)
        card(grid(main), "Night Runner").performLongClick()
        pick("Add to List")
        // Without a pro subscription the list choice opens the upgrade screen instead of the list
        // picker.
        assertEquals(UpgradeActivity::class.java.name, nextStarted(main).component?.className)

        // Pro set by the test alone, as a purchase would.
        prefs().saveSubscriptionState(SubscriptionState("pro", null, "plan", false))
        card(grid(main), "Night Runner").performLongClick()
        pick("Add to List")
        pick("Create New List")
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        (shadowOf(dialog).view as EditText).setText("Weekend")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // User lists appear as chips prefixed with "★"; selecting it shows the one movie added.
        chip(main, "★ Weekend")
        assertEquals(listOf("★ 7.2|Night Runner"), cards(grid(main)))
    }

    @Test
    fun theRecentSortOfSeriesPutsTheLastWatchedSeriesFirst() {
        val main = signedIn()
        val episode = xtream().url() + "/series/demo/demo123/21112.mp4"
        // Ties the watched episode to series 2102, which the Recent sort must then place first.
        prefs().saveWatchHistory(listOf(WatchHistoryEntry(episode, "Corner Bakery - Sourdough", "series", null, 60_000, 1_290_000, "2024-05-02T10:00:00Z", 21112, 2102, "Corner Bakery", 1, 2)))
        openTab(main, 3)
        val sort = main.findViewById<Button>(R.id.btn_remote_select)
        while (sort.text != "Recent") sort.performClick()
        assertEquals("★ 6.8|Corner Bakery", cards(grid(main)).first())
    }

    @Test
    fun searchFindsAllThreeKindsAndShowsNothingForNoMatch() {
        val main = signedIn()
        openTab(main, 5)
        search(main, "or")
        // Movies come first, then series, then channels, each matching "or" anywhere in the title.
        assertEquals(listOf("★ 6.5|Steel Horizon", "★ 7.8|The Last Harbor", "★ 7.4|Letters from Ashford", "★ 6.8|Corner Bakery",
            "Harbor News 24", "Arena Sports HD"), cards(grid(main)))
        // A card recycled from a rated movie to a channel shows no rating.
        val results = grid(main).adapter!!
        val card = results.createViewHolder(grid(main), 0)
        results.bindViewHolder(card, 0)
        // Rebinding the holder of position 0, a rated movie, with position 4, a channel, checks
        // that the rating badge is hidden on rebind and not left over from the movie.
        results.bindViewHolder(card, 4)
        assertEquals(View.GONE, card.itemView.findViewById<View>(R.id.rating_badge).visibility)
        chip(main, "Channels")
        assertEquals(listOf("Harbor News 24", "Arena Sports HD"), cards(grid(main)))
        card(grid(main), "Harbor News 24").performClick()
        assertEquals(xtream().url() + "/live/demo/demo123/101.ts", nextStarted(main).getStringExtra("stream_url"))
        chip(main, "TV Shows")
        assertEquals(listOf("★ 6.8|Corner Bakery"), cards(grid(main)))
        card(grid(main), "Corner Bakery").performClick()
        assertEquals(2102, nextStarted(main).getParcelableExtra<Series>("series")?.seriesId)
        chip(main, "All")
        search(main, "zzzz")
        // A query that matches nothing leaves an empty result list, not a stale one.
        assertEquals(0, grid(main).adapter?.itemCount)
    }
}
