/*
 * Shows live channels in the shared list screen and, in guide mode, as a single-column channel
 * list whose channels get programme data loaded in coroutines. loadedEpg holds finished results
 * and pendingJobs the running loads, both keyed by stream id, and reload and onDestroyView cancel
 * and clear the jobs so no load outlives a refresh or the view. Playing a channel resolves its
 * stream URL, updates the recent-channel history and hands the player either the ids of the open
 * custom list or the channel's category.
 */
package app.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.data.store.ActionLambda
import app.player.ActionClick
import app.subtitles.XtreamRepository
import com.telnenex.lit_iptv.R
import com.telnenex.lit_iptv.data.model.Channel
import com.telnenex.lit_iptv.player.PlayerActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class LiveTvFragment : BaseListFragment() {

    /**
     * While true, each refreshList also rebuilds the guide list through setupList.
     */
    @JvmField var hasLoaded = false
    @JvmField var adapter: ChannelAdapter? = null

    val xtreamRepository: Lazy<XtreamRepository> = inject()

    /**
     * Insertion-ordered map from stream id to loaded programme entries; a key here makes
     * prefetchStreams skip that channel.
     */
    val loadedEpg = LinkedHashMap<Int, List<com.telnenex.lit_iptv.data.model.EpgEntry>>()
    /**
     * Stream id to its loading job; a finished job can stay in the map, which is why
     * prefetchStreams checks isActive and not just the key.
     */
    val pendingJobs = LinkedHashMap<Int, Job>()

    override val screenName = "Live TV"
    override val categories get() = catalog.cache.liveCategories
    override val spanCount get() = 5
    override fun fetchItems(category: String?): List<Any> {
        return if (category == null) catalog.cache.liveChannels else catalog.getChannelsByCategory(category)
    }
    override val searchHint = "Search channels..."

    override fun onItemSelected(item: Any) {
        if (item is Channel) playChannel(item)
    }

    override fun reload() {
        val ctx = getContext() ?: return
        Toast.makeText(ctx, "Refreshing channels...", Toast.LENGTH_SHORT).show()
        loadedEpg.clear()
        // Running loads are cancelled and forgotten together with the loaded entries, so the next
        // prefetch starts over for every channel.
        for (job in pendingJobs.values) job.cancel(null)
        pendingJobs.clear()
        lifecycleScope.launch { RefreshChannelsCoroutine(this@LiveTvFragment).refresh() }
    }

    override fun refreshList() {
        // The base list applies the search, sort and filters; in guide mode the single-column
        // channel list then shows the same channels.
        super.refreshList()
        // setupList reads displayedItems, so it must run after the base refresh has recomputed
        // them.
        if (hasLoaded) setupList()
    }

    fun prefetchStreams(channels: List<Channel>) {
        for (ch in channels) {
            if (loadedEpg.containsKey(ch.streamId)) continue
            val existing = pendingJobs[ch.streamId]
            // A channel is skipped when its entries are loaded or its load is still active; a
            // completed or cancelled job without results is replaced by a new launch.
            if (existing != null && existing.isActive) continue
            pendingJobs[ch.streamId] = lifecycleScope.launch { LoadEpgCoroutine(this@LiveTvFragment, ch).load() }
        }
    }

    fun playChannel(channel: Channel) {
        val creds = xtreamRepository.value.credentials
        // The channel's direct URL wins; otherwise the URL is built from stored credentials, and
        // with neither the tap does nothing.
        val url: String? = channel.directUrl ?: creds?.let { channel.streamUrl(it.baseUrl, it.username, it.password) }
        if (url == null) return

        // The played id moves to the front with its old entry removed and the history capped at
        // 20; for example [5, 9, 7] with 9 played saves [9, 5, 7].
        val ids = preferences.recentChannels.toMutableList()
        ids.remove(channel.streamId)
        ids.add(0, channel.streamId)
        preferences.saveRecentChannels(ids.take(20))

        val intent = Intent(requireContext(), PlayerActivity::class.java)
        intent.putExtra("stream_url", url)
        intent.putExtra("title", channel.name)
        intent.putExtra("content_type", "live")
        intent.putExtra("is_live", true)
        intent.putExtra("poster_url", channel.streamIcon)
        intent.putExtra("stream_id", channel.streamId)

        // Inside a custom list, whose category id is "custom_" plus the list id, the player gets
        // that list's channel ids and this channel's position; everywhere else it gets only the
        // channel's category.
        if (categoryId?.startsWith("custom_") == true) {
            val listId = categoryId!!.removePrefix("custom_")
            val list = customLists.getLists().find { it.id == listId }
            if (list != null) {
                // Ids follow the order of the cached live channels, not the list's own order, and
                // list ids missing from the cache are left out.
                val channels = catalog.cache.liveChannels.filter { list.itemIds.contains(it.streamId) }
                val channelIds = ArrayList<Int>()
                for (ch in channels) channelIds.add(ch.streamId)
                val idArray = channelIds.toIntArray()
                intent.putExtra("custom_channel_ids", idArray)
                val idx = channels.indexOfFirst { it.streamId == channel.streamId }
                // If the channel is not among them, index 0 is sent.
                intent.putExtra("custom_channel_index", if (idx >= 0) idx else 0)
            }
        } else {
            intent.putExtra("category_id", channel.categoryId)
        }

        startActivity(intent)
    }

    fun setupList() {
        val root = getView() ?: return
        val rv = root.findViewById<RecyclerView>(R.id.rv_register_list) ?: return
        
        // Non-channel items in the displayed list are dropped from the guide.
        val rawList = displayedItems
        val channelList = ArrayList<Channel>()
        for (item in rawList) {
            if (item is Channel) channelList.add(item)
        }
        
        rv.setLayoutManager(LinearLayoutManager(requireContext()))
        adapter = ChannelAdapter(this, channelList, ActionLambda(this, 4))
        rv.setAdapter(adapter)
        // Only the first 15 channels are prefetched when the list is built.
        prefetchStreams(channelList.take(15))
        // A reload builds the list again, so the listener of the previous build is removed first.
        rv.clearOnScrollListeners()
        rv.addOnScrollListener(ChannelScrollListener(0, this))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Loads are cancelled with the view, but loadedEpg keeps the entries already loaded.
        for (job in pendingJobs.values) job.cancel(null)
        pendingJobs.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.btn_view_toggle).apply {
            setText("Guide")
            setOnClickListener(ActionClick(this@LiveTvFragment, 4))
        }
    }
}
