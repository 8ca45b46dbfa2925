/*
 * Builds the home screen as a vertical stack of titled, horizontal rows. The rows are unfinished
 * non-live history, recent channels, favourite channels and favourite movies and series, plus
 * custom-list channel rows when the store's isPro check passes. loadSections clears the sections
 * container and launches loadSectionsInto on lifecycleScope, which fills it again. It runs when
 * the view is created, on resume, when the fragment is shown again, and after each menu action
 * that changes favourites or lists. Channel rows start PlayerActivity with the ids of the row's
 * channels, while movies and series open their detail activities. Long-presses open menus that
 * edit favourites, custom lists or history.
 */
package app.home

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.content.ContentRepository
import app.content.CustomList
import app.content.CustomListRepo
import app.content.FavoritesRepo
import app.content.WatchHistoryRepo
import app.data.store.PreferencesStore
import app.billing2.BillingManager
import app.player.ActionClick
import app.subtitles.XtreamRepository
import app.vellavia.AnalyticsLogger
import app.vellavia.QualityLabels
import com.telnenex.lit_iptv.R
import com.telnenex.lit_iptv.data.model.Channel
import com.telnenex.lit_iptv.data.model.Movie
import com.telnenex.lit_iptv.data.model.Series
import com.telnenex.lit_iptv.data.model.WatchHistoryEntry
import com.telnenex.lit_iptv.player.PlayerActivity
import com.telnenex.lit_iptv.ui.detail.MovieDetailActivity
import com.telnenex.lit_iptv.ui.detail.SeriesDetailActivity
import kotlinx.coroutines.launch
import org.koin.android.ext.android.getKoinScope

class HomeFragment : Fragment() {

    /**
     * Each repository is fetched from the fragment's Koin scope on first access and then reused.
     */
    private val contentRepository: ContentRepository by lazy { getKoinScope().get<ContentRepository>() }
    /**
     * Not private, so code outside this class can read it.
     */
    val watchHistoryRepo: WatchHistoryRepo by lazy { getKoinScope().get<WatchHistoryRepo>() }
    /**
     * Typed as BillingManager. The item menu gates on its isPremium check, and the custom-list
     * rows gate on isPro.
     */
    private val settingsStore: BillingManager by lazy { getKoinScope().get<BillingManager>() }
    /**
     * Not private, so syncFavourites and the channel-row helpers in this package can call
     * pushToCloud and the other favourites calls on it.
     */
    val favouritesStore: FavoritesRepo by lazy { getKoinScope().get<FavoritesRepo>() }
    /**
     * Supplies the base URL, username and password that addRow passes into channel.streamUrl. When
     * credentials is null, the base URL passed is an empty string.
     */
    private val xtreamRepository: XtreamRepository by lazy { getKoinScope().get<XtreamRepository>() }
    val preferences: PreferencesStore by lazy { getKoinScope().get<PreferencesStore>() }
    val customListStore: CustomListRepo by lazy { getKoinScope().get<CustomListRepo>() }
    val analyticsLogger: AnalyticsLogger by lazy { getKoinScope().get<AnalyticsLogger>() }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.btn_edit_rows).setOnClickListener {
        }
        // Refresh pulls the cloud history and favourites again and rebuilds the rows.
        view.findViewById<Button>(R.id.btn_refresh).setOnClickListener(ActionClick(this, 3))
        // onResume follows and builds the rows again. Because every build clears the container
        // first, the rows are not duplicated.
        loadSections()
    }

    override fun onResume() {
        super.onResume()
        loadSections()
    }

    /**
     * Shown or hidden fragments do not pass through onResume, so the rows are rebuilt here when
     * the fragment becomes visible. The view check skips calls made before a view exists.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && view != null) {
            loadSections()
        }
    }

    /**
     * Returns without doing anything when there is no view or no sections_container.
     */
    fun loadSections() {
        val container = view?.findViewById<LinearLayout>(R.id.sections_container) ?: return
        // Old rows disappear at once. The rebuild then runs in a coroutine tied to the fragment's
        // lifecycle.
        container.removeAllViews()
        lifecycleScope.launch {
            loadSectionsInto(container)
        }
    }

    /**
     * Row for history entries, movies and series, using ContentAdapter. The raw item is handed to
     * onClick and onLongPress, and callers cast it back to its type. Sizes are dp times density:
     * at density 2.0 the 12dp padding becomes 24 px and the 24dp margin becomes 48 px.
     */
    private fun addSection(
        container: LinearLayout,
        title: String,
        items: List<Any>,
        onClick: (Any) -> Unit,
        onLongPress: (Any) -> Unit
    ) {
        val context = requireContext()
        val density = resources.displayMetrics.density

        // Section title
        val titleView = TextView(context).apply {
            text = title
            textSize = 18f
            setTextColor(ContextCompat.getColor(context, R.color.on_surface))
            setTypeface(typeface, Typeface.BOLD)
            setPadding(0, 0, 0, (12 * density).toInt())
        }
        container.addView(titleView)

        // Horizontal RecyclerView
        val recyclerView = RecyclerView(context, null).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = ContentAdapter(this@HomeFragment, items, onClick, onLongPress)
            // With both clip flags off, cards may draw past the row's padding and bounds.
            clipToPadding = false
            clipChildren = false
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.bottomMargin = (24 * density).toInt()
            layoutParams = params
        }
        container.addView(recyclerView)
    }

    /**
     * Channel row. customChannels is forwarded to startPlayer, and rowType and customListId go to
     * the long-press menu so it knows which row was pressed. They default to a generic row with no
     * list.
     */
    private fun addRow(
        container: LinearLayout,
        title: String,
        items: List<Any>,
        customChannels: List<Channel>? = null,
        rowType: RowType = RowType.Generic,
        customListId: String? = null
    ) {
        val context = requireContext()
        val density = resources.displayMetrics.density

        val titleView = TextView(context).apply {
            text = title
            textSize = 18f
            setTextColor(ContextCompat.getColor(context, R.color.on_surface))
            setTypeface(typeface, Typeface.BOLD)
            setPadding(0, 0, 0, (12 * density).toInt())
        }
        container.addView(titleView)

        // A tap always starts playback as live with a resume position of 0 and passes the tapped
        // channel's streamId. startPlayer uses that id to find its index in customChannels.
        val adapter = ChannelListAdapter(
            this,
            items = items,
            onClick = { channel -> startPlayer(
                channel.streamUrl(xtreamRepository.credentials?.baseUrl ?: "", xtreamRepository.currentUsername(), xtreamRepository.currentPassword()), channel.name, "live", true, 0,
                channel.streamIcon, customChannels, channel.streamId
            )},
            onLongClick = { channel -> showChannelMenu(channel, rowType, customListId) }
        )

        val recyclerView = RecyclerView(context, null).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            this.adapter = adapter
            clipToPadding = false
            clipChildren = false
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.bottomMargin = (24 * density).toInt()
            layoutParams = params
        }
        container.addView(recyclerView)
    }

    /**
     * Returns before touching the badge when detectQuality finds no quality in the name, so the
     * badge keeps its earlier text, colour and visibility.
     */
    fun bindCategoryBadge(badge: TextView, categoryName: String) {
        val quality = QualityLabels.detectQuality(categoryName) ?: return
        val color = QualityLabels.colorFor(quality)
        badge.text = quality
        badge.setTextColor(color)
        val density = resources.displayMetrics.density
        val bgDrawable = GradientDrawable().apply {
            // Masking with 0x00FFFFFF keeps the RGB, and the OR sets alpha to 0x33 (about 20%).
            // For example, 0xFF4CAF50 becomes 0x334CAF50. The stroke uses alpha 0x88; that literal
            // exceeds Int, hence toInt.
            setColor((color and 0x00FFFFFF) or 0x33000000)
            cornerRadius = 3f * density
            // The stroke width is 0.5dp truncated to whole pixels: 1 px at density 3.0, and 0 at
            // any density below 2.0.
            setStroke((0.5f * density).toInt(), color and 0x00FFFFFF or 0x88000000.toInt())
        }
        badge.background = bgDrawable
        badge.visibility = View.VISIBLE
    }

    /**
     * Only Movie and Series open anything; any other item is ignored. The cast selects the
     * Parcelable overload of putExtra.
     */
    private fun openDetail(item: Any) {
        when (item) {
            is Movie -> {
                val intent = Intent(requireContext(), MovieDetailActivity::class.java)
                intent.putExtra("movie", item as android.os.Parcelable)
                startActivity(intent)
            }
            is Series -> {
                val intent = Intent(requireContext(), SeriesDetailActivity::class.java)
                intent.putExtra("series", item as android.os.Parcelable)
                startActivity(intent)
            }
        }
    }

    // Long-press menu for a movie or series: details, favourites and, when enabled, custom lists
    private fun showItemMenu(item: Any) {
        // labels and actions are parallel lists: the dialog's item index picks the action at the
        // same position. Entries must therefore always be added in pairs.
        val labels = ArrayList<String>()
        val actions = ArrayList<() -> Unit>()
        val addFavouriteLabel = "\u2605 Add to Favourites"
        val name: String?
        val itemId: Int
        val contentType: String
        if (item is Movie) {
            name = item.name
            itemId = item.streamId
            labels.add("\u2139 View Details")
            actions.add { openDetail(item) }
            contentType = "movie"
            // The favourite state is read once, when the menu is built. The action toggles based
            // on that snapshot and then rebuilds the rows.
            val isFavourite = favouritesStore.isFavorite(item.streamId, "movie")
            labels.add(if (isFavourite) "\u2715 Remove from Favourites" else addFavouriteLabel)
            actions.add {
                if (isFavourite) favouritesStore.removeFavorite(item.streamId, "movie")
                else favouritesStore.addFavorite(item.streamId, "movie")
                loadSections()
            }
        } else {
            // Items that are neither Movie nor Series return with no dialog.
            if (item !is Series) return
            name = item.name
            itemId = item.seriesId
            labels.add("\u2139 View Details")
            actions.add { openDetail(item) }
            contentType = "series"
            val isFavourite = favouritesStore.isFavorite(item.seriesId, "series")
            labels.add(if (isFavourite) "\u2715 Remove from Favourites" else addFavouriteLabel)
            actions.add {
                if (isFavourite) favouritesStore.removeFavorite(item.seriesId, "series")
                else favouritesStore.addFavorite(item.seriesId, "series")
                loadSections()
            }
        }
        // Each custom list for this content type adds one entry: remove if the item is already in
        // it, otherwise add. The last entry opens the create-list dialog.
        if (settingsStore.isPremium()) {
            for (customList: CustomList in customListStore.getListsByContentType(contentType)) {
                val contains = customList.itemIds.contains(itemId)
                val listName = customList.name
                labels.add(if (contains) "\u2713 $listName (remove)" else "+ Add to $listName")
                actions.add {
                    if (contains) customListStore.removeItem(itemId, customList.id)
                    else customListStore.addItem(itemId, customList.id)
                    loadSections()
                }
            }
            labels.add("\u271a Create new list...")
            actions.add { showCreateListDialog(contentType, itemId) }
        }
        AlertDialog.Builder(requireContext(), android.R.style.Theme_DeviceDefault_Dialog_Alert)
            .setTitle(name)
            .setItems(labels.toTypedArray()) { _, which -> actions[which]() }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Optional arguments become extras only when non-null. The exception is poster_url, which is
     * put even when null.
     */
    fun startPlayer(
        streamUrl: String,
        title: String,
        contentType: String,
        isLive: Boolean,
        resumePositionMs: Long,
        posterUrl: String? = null,
        customChannels: List<Channel>? = null,
        customChannelId: Int? = null,
        seriesId: Int? = null,
        seriesName: String? = null,
        seasonNumber: Int? = null,
        episodeNumber: Int? = null
    ) {
        val intent = Intent(requireContext(), PlayerActivity::class.java).apply {
            putExtra("stream_url", streamUrl)
            putExtra("title", title)
            putExtra("content_type", contentType)
            putExtra("is_live", isLive)
            putExtra("resume_position_ms", resumePositionMs)
            putExtra("poster_url", posterUrl)
            // The channel list and index are sent only when both are given. For ids [10, 20, 30]
            // and customChannelId 20, the index is 1; an id missing from the list falls back to 0.
            if (customChannels != null && customChannelId != null) {
                val ids = customChannels.map { it.streamId }.toIntArray()
                putExtra("custom_channel_ids", ids)
                val customIndex = customChannels.indexOfFirst { it.streamId == customChannelId }
                putExtra("custom_channel_index", if (customIndex >= 0) customIndex else 0)
            }
            if (seriesId != null) putExtra("series_id", seriesId)
            if (seriesName != null) putExtra("series_name", seriesName)
            if (seasonNumber != null) putExtra("season_number", seasonNumber)
            if (episodeNumber != null) putExtra("episode_number", episodeNumber)
        }
        startActivity(intent)
    }

    /** Builds the rows: continue watching, recent channels, favourites and (Pro) custom lists. */
    private fun loadSectionsInto(container: LinearLayout) {
        // Cleared again here, so each launched build starts from an empty container, even when
        // loadSections ran more than once.
        container.removeAllViews()
        val channels = contentRepository.cache.liveChannels
        // Stored channel ids are resolved through this map. Ids with no cached live channel are
        // dropped, and the stored order is kept.
        val byId = channels.associateBy { it.streamId }
        val history = watchHistoryRepo.getAll().filter { it.type != "live" && !it.isFinished }
        // A tap passes action code 0 to WatchHistoryClickHandler; the history menu passes 1 or 2.
        if (history.isNotEmpty()) addSection(container, "Continue Watching", history,
            { WatchHistoryClickHandler(this, it as WatchHistoryEntry, 0)() },
            { entry -> showHistoryMenu(entry as WatchHistoryEntry) })
        val recent = preferences.recentChannels.mapNotNull { byId[it] }
        // The row's own channel list is also passed as customChannels, so the player gets exactly
        // this row's channels.
        if (recent.isNotEmpty()) addRow(container, "Recent Channels", recent, recent, RowType.WatchHistory)
        val favChannels = favouritesStore.getFavorites("live").mapNotNull { byId[it] }
        if (favChannels.isNotEmpty()) addRow(container, "Favourite Channels", favChannels, favChannels, RowType.Favourite)
        // Movies come first, then series, each in cache order.
        val favItems = contentRepository.cache.movies.filter { favouritesStore.isFavorite(it.streamId, "movie") } +
            contentRepository.cache.seriesList.filter { favouritesStore.isFavorite(it.seriesId, "series") }
        if (favItems.isNotEmpty()) addSection(container, "Favourites", favItems, { openDetail(it) }, { showItemMenu(it) })
        // Without Pro, no custom-list rows are added.
        if (!settingsStore.isPro()) return
        for (list in customListStore.getLists()) {
            // List item ids are matched only against cached live channels. A list with no matching
            // channel gets no row.
            val listChannels = list.itemIds.mapNotNull { byId[it] }
            if (listChannels.isNotEmpty()) addRow(container, list.name, listChannels, listChannels, RowType.CustomList, list.id)
        }
    }

    private fun showHistoryMenu(entry: WatchHistoryEntry) {
        AlertDialog.Builder(requireContext(), android.R.style.Theme_DeviceDefault_Dialog_Alert)
            .setTitle(entry.title)
            .setItems(arrayOf("\u2713 Mark as watched", "\u2715 Remove from Continue Watching")) { _, which ->
                WatchHistoryClickHandler(this, entry, which + 1)()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Delegates to ChannelLongPressHandler, invoked with the pressed channel.
     */
    fun showChannelMenu(channel: Channel, rowType: RowType, customListId: String?) = ChannelLongPressHandler(this, rowType, customListId)(channel)

    fun showCreateListDialog(contentType: String, itemId: Int) = AddToListAction(this, contentType, itemId)()
}
