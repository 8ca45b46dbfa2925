package app.player

import android.content.Intent
import android.view.View
import android.widget.Button
import app.detail.EpisodeListAdapter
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
     * Needed for the unchecked lambda cast in the final branch. Every branch casts hard, so a
     * wrong first or second for the mode throws ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onClick(v: View?) {
        when (mode) {
            0 -> (first as EpisodeAdapter).callback.invoke(second as Episode)
            1 -> {
                val act = first as LoginActivity
                val sv = second as XtreamCredentials
                act.inputServer.setText(sv.server)
                act.inputUsername.setText(sv.username)
                act.inputPassword.setText(sv.password)
            }
            2 -> (first as SeriesDetailActivity).selectSeason(second as String)
            3 -> (first as EpisodeListAdapter).clickHandler.invoke(second as Episode)
            4 -> (first as ProfilePickerActivity).chooseProfile(second as UserProfile)
            // second is passed untyped; the adapter's listener decides how to treat it.
            5 -> (first as ContentGridAdapter).listener.invoke(second!!)
            6 -> (first as ContentAdapter).onItemClick.invoke(second!!)
            7 -> (first as ChannelListAdapter).clickHandler.invoke(second as Channel)
            8 -> (first as ChannelAdapter).callback.invoke(second as Channel)
            9 -> {
                val sel = second as String
                val f = first as FavouritesFragment
                f.selectedFilter = sel
                f.refreshChips()
                f.updateContent()
                // Posted so refocusing runs after the refreshed chips are laid out.
                f.chipsContainer.post { f.refocusFirstCard() }
            }
            10 -> {
                val f = first as FavouritesFragment
                when (val item = second) {
                    is Channel -> {
                        // If there is neither a direct URL nor saved credentials, the click
                        // returns without recording or playing anything.
                        val liveCreds = f.xtreamRepository.credentials
                        // Prefer the channel's own URL, else build one from the saved login
                        val streamUrl = item.directUrl
                            ?: (if (liveCreds != null) item.streamUrl(liveCreds.baseUrl, liveCreds.username, liveCreds.password) else null)
                            ?: return
                        // The channel moves to the front with no duplicate, and the list is capped
                        // at 20. For example, [5, 9, 3] becomes [9, 5, 3] after clicking 9.
                        val recentIds = f.preferences.recentChannels.toMutableList()
                        recentIds.remove(item.streamId)
                        recentIds.add(0, item.streamId)
                        f.preferences.saveRecentChannels(recentIds.take(20))
                        // The player gets the channels under the current filter so it can step
                        // through them. If the channel is not found there, the index falls back to
                        // 0.
                        val channelList = f.getFilteredItems(f.selectedFilter).filterIsInstance<Channel>()
                        val startIdx = channelList.indexOfFirst { ch -> ch.streamId == item.streamId }
                        f.startActivity(Intent(f.requireContext(), PlayerActivity::class.java).apply {
                            putExtra("stream_url", streamUrl); putExtra("title", item.name); putExtra("content_type", "live"); putExtra("is_live", true); putExtra("poster_url", item.streamIcon); putExtra("stream_id", item.streamId); putExtra("custom_channel_ids", channelList.map { it.streamId }.toIntArray()); putExtra("custom_channel_index", if (startIdx >= 0) startIdx else 0)
                        })
                    }
                    is Movie -> f.startActivity(Intent(f.requireContext(), MovieDetailActivity::class.java).putExtra("movie", item))
                    is Series -> f.startActivity(Intent(f.requireContext(), SeriesDetailActivity::class.java).putExtra("series", item))
                    else -> {}
                }
            }
            11 -> (first as MediaAdapter).listener.invoke(second!!)
            12 -> (first as UpgradeActivity).startPurchase(second as String)
            else -> (first as (Button) -> Unit).invoke(second as Button)
        }
    }
}
