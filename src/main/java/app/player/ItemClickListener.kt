/*
 * Sends one view click to one of many item actions chosen by mode. Most modes forward second to a
 * callback held by the adapter or activity passed as first. Mode 10 opens a favourite: a channel
 * starts the player with its stream URL and the on-screen channel list, while movies and series
 * open their detail screens. Any unmatched mode treats first as a Button callback and second as
 * its Button.
 */
package app.player

import android.content.Intent
import android.view.View
import android.widget.Button
import app.home.ChannelAdapter
import app.home.ChannelListAdapter
import app.home.ContentAdapter
import app.home.ContentGridAdapter
import app.home.FavouritesFragment
import app.home.MediaAdapter
import com.telnenex.lit_iptv.data.model.Channel
import com.telnenex.lit_iptv.data.model.Episode
import com.telnenex.lit_iptv.data.model.Movie
import com.telnenex.lit_iptv.data.model.Series
import com.telnenex.lit_iptv.data.model.UserProfile
import com.telnenex.lit_iptv.data.model.XtreamCredentials
import com.telnenex.lit_iptv.player.PlayerActivity
import com.telnenex.lit_iptv.ui.auth.LoginActivity
import com.telnenex.lit_iptv.ui.detail.MovieDetailActivity
import com.telnenex.lit_iptv.ui.detail.SeriesDetailActivity
import com.telnenex.lit_iptv.ui.profile.ProfilePickerActivity
import com.telnenex.lit_iptv.ui.upgrade.UpgradeActivity

/** Shared view click handler; [mode] selects which item action runs. */
class ItemClickListener(val first: Any?, val second: Any?, val mode: Int) : View.OnClickListener {
    /**
     * The suppression covers the final branch, whose cast to a function type can't be checked at
     * runtime.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onClick(view: View?) {
        when (mode) {
            // This EpisodeAdapter comes from this package, while mode 3 names the one in
            // app.detail.
            0 -> (first as EpisodeAdapter).callback.invoke(second as Episode)
            1 -> {
                val activity = first as LoginActivity
                val credentials = second as XtreamCredentials
                // The saved login is only copied into the input fields; nothing is submitted.
                activity.inputServer.setText(credentials.server)
                activity.inputUsername.setText(credentials.username)
                activity.inputPassword.setText(credentials.password)
            }
            2 -> (first as SeriesDetailActivity).selectSeason(second as String)
            3 -> (first as app.detail.EpisodeAdapter).clickHandler.invoke(second as Episode)
            4 -> (first as ProfilePickerActivity).chooseProfile(second as UserProfile)
            // Modes 5, 6 and 11 unwrap second with !!, so a null item throws before reaching the
            // listener.
            5 -> (first as ContentGridAdapter).listener.invoke(second!!)
            6 -> (first as ContentAdapter).onItemClick.invoke(second!!)
            7 -> (first as ChannelListAdapter).clickHandler.invoke(second as Channel)
            8 -> (first as ChannelAdapter).callback.invoke(second as Channel)
            9 -> {
                val filter = second as String
                val fragment = first as FavouritesFragment
                fragment.selectedFilter = filter
                fragment.refreshChips()
                fragment.updateContent()
                // Refocus is posted so that it runs after the chip container is laid out again.
                fragment.chipsContainer.post { fragment.refocusFirstCard() }
            }
            10 -> {
                val fragment = first as FavouritesFragment
                when (val item = second) {
                    is Channel -> {
                        // With no direct URL and no saved login, the click returns without opening
                        // anything.
                        val liveCreds = fragment.xtreamRepository.credentials
                        // Prefer the channel's own URL, else build one from the saved login
                        val streamUrl = item.directUrl
                            ?: (if (liveCreds != null) item.streamUrl(liveCreds.baseUrl, liveCreds.username, liveCreds.password) else null)
                            ?: return
                        // The channel moves to the front of the recent list without duplicates,
                        // and 20 are kept: for [5, 9, 7], clicking 9 gives [9, 5, 7].
                        val recentIds = fragment.preferences.recentChannels.toMutableList()
                        recentIds.remove(item.streamId)
                        recentIds.add(0, item.streamId)
                        fragment.preferences.saveRecentChannels(recentIds.take(20))
                        // The current filter is used again so the ids passed to the player follow
                        // the on-screen order; if the channel isn't in that list, index 0 is sent.
                        val channelList = fragment.getFilteredItems(fragment.selectedFilter).filterIsInstance<Channel>()
                        val startIdx = channelList.indexOfFirst { ch -> ch.streamId == item.streamId }
                        fragment.startActivity(Intent(fragment.requireContext(), PlayerActivity::class.java).apply {
                            putExtra("stream_url", streamUrl); putExtra("title", item.name); putExtra("content_type", "live"); putExtra("is_live", true); putExtra("poster_url", item.streamIcon); putExtra("stream_id", item.streamId); putExtra("custom_channel_ids", channelList.map { it.streamId }.toIntArray()); putExtra("custom_channel_index", if (startIdx >= 0) startIdx else 0)
                        })
                    }
                    is Movie -> fragment.startActivity(Intent(fragment.requireContext(), MovieDetailActivity::class.java).putExtra("movie", item))
                    is Series -> fragment.startActivity(Intent(fragment.requireContext(), SeriesDetailActivity::class.java).putExtra("series", item))
                    else -> {}
                }
            }
            11 -> (first as MediaAdapter).listener.invoke(second!!)
            12 -> (first as UpgradeActivity).startPurchase(second as String)
            else -> (first as (Button) -> Unit).invoke(second as Button)
        }
    }
}
