/*
 * Marks one channel, one movie and one series as favourites through the long-press menu of each
 * list, then checks the favourites tab. Each chip must show only its own item, and each card must
 * open the right screen. Removing all three must empty the tab. The test is a single sequence, so
 * each stage relies on the favourites left by the stage before it.
 */
package com.telnenex.lit_iptv

import androidx.recyclerview.widget.RecyclerView
import com.telnenex.lit_iptv.player.PlayerActivity
import com.telnenex.lit_iptv.ui.detail.MovieDetailActivity
import com.telnenex.lit_iptv.ui.detail.SeriesDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FavouritesTest : SignedInTestBase() {
    /**
     * Each entry holds the tab that lists the item, the chip it should fall under, and its title.
     * The order must match the list of activities that the cards are expected to open.
     */
    private val marked = listOf(
        Triple(1, "★ Channels", "Harbor News 24"),
        Triple(2, "★ Movies", "Night Runner"),
        Triple(3, "★ Series", "Dockside Detectives"),
    )

    @Test
    fun aChannelAMovieAndASeriesMarkedFavouriteShowUnderTheirChipsOpenAndGoWhenRemoved() {
        val main = signedIn()
        for ((tab, _, title) in marked) {
            main.selectTab(tab)
            idleUntil { screen(main).contains(title) }
            card(main.findViewById(R.id.rv_register_list), title).performLongClick()
            pick("Add to Favourites")
        }

        main.selectTab(4)
        idleUntil { screen(main).contains("★ Series") }
        val grid = main.findViewById<RecyclerView>(R.id.fav_grid)
        for ((_, chip, title) in marked) {
            textView(main.window.decorView, chip).performClick()
            idle()
            val shown = screen(main)
            // The shown text is compared against all three titles, not just the expected one, so a
            // chip that leaks another kind of item fails here.
            assertEquals(chip, listOf(title), marked.map { it.third }.filter { shown.contains(it) })
        }

        textView(main.window.decorView, "All Favourites").performClick()
        // This list is matched to marked by index: the channel starts the player directly, while
        // the movie and the series open their detail screens.
        val opened = listOf(PlayerActivity::class.java, MovieDetailActivity::class.java, SeriesDetailActivity::class.java)
        for ((i, entry) in marked.withIndex()) {
            card(grid, entry.third).performClick()
            assertEquals(opened[i].name, shadowOf(main).nextStartedActivity.component?.className)
        }

        for ((_, chip, title) in marked) {
            card(grid, title).performLongClick()
            pick("Remove from Favourites")
            assertFalse(screen(main).contains(title))
            // Once its only item is gone, the chip itself is expected to leave the screen too.
            assertFalse(screen(main).contains(chip))
        }
        assertTrue(screen(main).contains("Upgrade to Pro"))
    }
}
