/*
 * Runs a shared grid screen for browsing channels, movies or series, with a category chip bar,
 * search, sorting, a quality filter and hiding of broken streams. Subclasses supply the items,
 * categories, column count and what happens on selection. Each change of state ends in
 * refreshList, which calls loadItems and then applies search, quality, health and sort filters in
 * that order before it installs a new adapter. onViewCreated restores the sort mode and quality
 * filter for this screen from preferences, and stateHash lets onHiddenChanged skip rebuilding when
 * nothing has changed.
 */
package app.home

import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.billing2.BillingManager
import app.content.ContentRepository
import app.content.CustomListRepo
import app.content.FavoritesRepo
import app.content.WatchHistoryRepo
import app.data.store.PreferencesStore
import app.vellavia.QualityLabels
import app.vellavia.VellaViaChecker
import app.vellavia.HealthStatus
import com.telnenex.lit_iptv.data.model.Category
import com.telnenex.lit_iptv.R
import app.data.store.ActionLambda
import app.main.tasks.KoinServiceProvider
import com.telnenex.lit_iptv.data.model.Channel
import com.telnenex.lit_iptv.data.model.Movie
import com.telnenex.lit_iptv.data.model.Series

abstract class BaseListFragment : Fragment() {

    val catalog: ContentRepository by KoinServiceProvider.inject()
    val favouritesStore: FavoritesRepo by KoinServiceProvider.inject()
    val preferences: PreferencesStore by KoinServiceProvider.inject()
    protected val watchHistory: WatchHistoryRepo by KoinServiceProvider.inject()
    val customLists: CustomListRepo by KoinServiceProvider.inject()
    val entitlement: BillingManager by KoinServiceProvider.inject()
    val healthStore: VellaViaChecker by KoinServiceProvider.inject()

    /**
     * Also feeds prefSuffix, so each screen stores its own sort and quality keys.
     */
    protected abstract val screenName: String
    protected abstract val spanCount: Int
    protected abstract val searchHint: String

    /**
     * Receives a category id, or null when loadItems wants the whole catalogue for custom-list
     * filtering.
     */
    protected abstract fun fetchItems(catId: String?): List<Any>
    protected abstract val categories: List<Category>
    abstract fun onItemSelected(item: Any)
    protected abstract fun reload()

    /** Content type for custom list filtering. */
    protected open val contentType: String get() = "channel"

    /**
     * Null means the "All" chip; values starting with "custom_" select a Pro custom list instead
     * of a category.
     */
    var categoryId: String? = null
    protected var searchQuery: String = ""
    @JvmField var sortMode: String = "default"

    /** Per-screen preference key suffix */
    val prefSuffix get() = screenName.lowercase().replace(" ", "_")
    @JvmField var qualityFilter: String = "all"
    @JvmField var checkJob: kotlinx.coroutines.Job? = null
    /** The items the grid shows now, for the stream check. */
    var displayedItems: List<Any> = emptyList()
    /**
     * Fingerprint taken from computeStateHash when the view is built and after each rebuild in
     * onHiddenChanged.
     */
    var stateHash: Int = 0

    /**
     * Folds every input that shapes the grid into one Int with the usual 31-multiplier scheme, and
     * Int overflow simply wraps. Starting from 1, a null categoryId adds 0, because Kotlin's
     * nullable hashCode gives 0 for null. Each later term is multiplied in turn. Custom lists
     * count only for Pro users, and each list adds its id hash plus its item count, so adding an
     * item to a list also changes the hash.
     */
    fun computeStateHash(): Int {
        val channelCount = catalog.cache.liveChannels.size
        val movieCount = catalog.cache.movies.size
        val seriesCount = catalog.cache.seriesList.size
        val lists = if (entitlement.isPro()) customLists.getLists() else emptyList()
        var total = 1
        val listCount = lists.sumOf { it.id.hashCode() + it.itemIds.size }
        total = total * 31 + categoryId.hashCode()
        total = total * 31 + searchQuery.hashCode()
        total = total * 31 + sortMode.hashCode()
        total = total * 31 + qualityFilter.hashCode()
        total = total * 31 + channelCount
        total = total * 31 + movieCount
        total = total * 31 + seriesCount
        total = total * 31 + listCount
        total = total * 31 + (if (healthStore.context.getSharedPreferences("stream_health", 0).getBoolean("hide_broken", false)) 1 else 0)
        return total
    }

    /**
     * If no list has that id, the code falls through and passes the full "custom_…" id to
     * fetchItems.
     */
    private fun loadItems(): List<Any> {
        if (categoryId != null && categoryId!!.startsWith("custom_")) {
            val listId = categoryId!!.substringAfter("custom_")
            val list = customLists.getLists().find { it.id == listId }
            if (list != null) {
                // Membership is tested by streamIdOf, so series match on seriesId and any other
                // item type matches only if 0 is in the list.
                return fetchItems(null).filter { streamIdOf(it) in list.itemIds }
            }
        }
        return fetchItems(categoryId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_register_mode, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reloads the values saved by the sort button or the dialog for this screen; a missing key
        // falls back to "default" and "all".
        sortMode = preferences.prefs.getString("sort_mode_$prefSuffix", "default") ?: "default"
        qualityFilter = preferences.prefs.getString("quality_filter_$prefSuffix", "all") ?: "all"

        val searchEt = view.findViewById<EditText>(R.id.et_reg_user)
        searchEt.hint = searchHint
        searchEt.addTextChangedListener(SearchTextWatcher(this, 0))

        val searchExecuteBtn: Button = view.findViewById<Button>(R.id.btn_search_execute)
        searchExecuteBtn.setOnClickListener { refreshList() }

        val sortBtn: Button = view.findViewById<Button>(R.id.btn_remote_select)
        updateSortLabel(sortBtn)
        // A long press opens the sort & filter dialog, the only place to pick a quality filter.
        sortBtn.setOnLongClickListener { ChannelListClickListener(this, 1).onClick(it); true }
        sortBtn.setOnClickListener {
            // Cycles default, az, za, recent, then back to default. Every step also clears
            // searchQuery and the search box.
            val next = when {
                sortMode == "default" -> { searchQuery = ""; "az" }
                sortMode == "az" -> { searchQuery = ""; "za" }
                sortMode == "za" -> { searchQuery = ""; "recent" }
                else -> { searchQuery = ""; "default" }
            }
            sortMode = next
            searchEt.setText("")
            preferences.prefs.edit().putString("sort_mode_$prefSuffix", next).apply()
            updateSortLabel(sortBtn)
            refreshList()
        }

        val hideBtn = view.findViewById<Button>(R.id.btn_remote_back)
        // Named filterBtn in updateButtons, this button only calls the subclass's reload.
        view.findViewById<Button>(R.id.btn_back).setOnClickListener { reload() }
        view.findViewById<Button>(R.id.btn_check_streams).setOnClickListener(ChannelListClickListener(this, 2))
        hideBtn.setOnClickListener {
            // The flag is read back from the "stream_health" preferences after toggling, so the
            // toast, the button text and the list all show the new value.
            healthStore.toggleHideBroken(requireContext())
            android.widget.Toast.makeText(requireContext(),
                if (healthStore.context.getSharedPreferences("stream_health", 0).getBoolean("hide_broken", false)) "Broken channels hidden" else "Showing all channels",
                android.widget.Toast.LENGTH_SHORT).show()
            updateHideBrokenText()
            refreshList()
        }

        // The chips must exist before stateHash is recorded, so a later onHiddenChanged compares
        // against the state that was actually drawn.
        rebuildChips()
        refreshList()
        updateButtons()
        stateHash = computeStateHash()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only acts when the fragment becomes visible again and still has a view. Changes such as
        // new catalogue counts, edited custom lists or the hide-broken flag then rebuild both the
        // chips and the grid.
        if (!hidden && view != null) {
            val newHash = computeStateHash()
            if (newHash != stateHash) {
                rebuildChips()
                refreshList()
                stateHash = newHash
            }
        }
    }

    /**
     * Order of chips is "All", then the user's non-empty custom lists for contentType (Pro only),
     * then the subclass's categories.
     */
    fun rebuildChips() {
        val bar = view?.findViewById<LinearLayout>(R.id.ll_register_tabs) ?: return
        bar.removeAllViews()
        val ctx = requireContext()
        val dp = resources.displayMetrics.density

        fun addChip(label: String, filterId: String?, selected: Boolean) {
            val chip = TextView(ctx).apply {
                text = label; textSize = 13f
                val sts = arrayOf(intArrayOf(android.R.attr.state_focused), intArrayOf(android.R.attr.state_selected), intArrayOf())
                // The first matching state wins, so focused or selected chips use neon_blue and
                // all others use text_secondary.
                val col = intArrayOf(ContextCompat.getColor(ctx, R.color.neon_blue), ContextCompat.getColor(ctx, R.color.neon_blue), ContextCompat.getColor(ctx, R.color.text_secondary))
                setTextColor(ColorStateList(sts, col))
                setBackgroundResource(R.drawable.bg_category_btn); isSelected = selected
                nextFocusDownId = R.id.rv_register_list
                setPadding((16*dp).toInt(),(8*dp).toInt(),(16*dp).toInt(),(8*dp).toInt())
                isFocusable=true; isFocusableInTouchMode=true
                layoutParams=LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT).apply{marginEnd=(8*dp).toInt()}
                // Tapping the chip that is already active does nothing. Otherwise the category
                // changes and the search and its box are cleared.
                setOnClickListener { if (categoryId==filterId) return@setOnClickListener; categoryId=filterId; searchQuery=""; view?.findViewById<EditText>(R.id.et_reg_user)?.setText(""); refreshList(); updateButtons()
                    // Selection is matched by label text, so two chips with the same label would
                    // both show as selected.
                    if (!isSelected) repeat(bar.childCount){val c=bar.getChildAt(it) as? TextView;c?.isSelected=(c?.text==label)} }
                setOnKeyListener { v, keyCode, event ->
                    if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
                    val cur = bar.indexOfChild(v)
                    when (keyCode) {
                        // RIGHT and LEFT are consumed only when a chip exists on that side.
                        KeyEvent.KEYCODE_DPAD_RIGHT -> { if (cur + 1 < bar.childCount) { bar.getChildAt(cur + 1).requestFocus(); true } else false }
                        KeyEvent.KEYCODE_DPAD_LEFT -> { if (cur - 1 >= 0) { bar.getChildAt(cur - 1).requestFocus(); true } else false }
                        // UP always goes to the search box when it exists, whatever chip has
                        // focus.
                        KeyEvent.KEYCODE_DPAD_UP -> { val nl = view?.findViewById<EditText>(R.id.et_reg_user); if (nl != null) { nl.requestFocus(); true } else false }
                        else -> false
                    }
                }
                onFocusChangeListener=ScaleOnFocusListener(this,0)
            }
            bar.addView(chip)
        }
        // Selected only when no category or list is active.
        addChip("All", null, categoryId == null)
        if (entitlement.isPro()) {
            customLists.getListsByContentType(contentType).filter { it.itemIds.isNotEmpty() }.forEach { list ->
                val filterId = "custom_" + list.id
                addChip("★ ${list.name}", filterId, categoryId == filterId)
            }
        }
        categories.forEach { c -> addChip(c.name, c.id, categoryId == c.id) }
    }

    open fun refreshList() {
        val rv = view?.findViewById<RecyclerView>(R.id.rv_register_list) ?: return
        var items = loadItems()
        // Search
        if (searchQuery.length >= 2) {
            val q = searchQuery.lowercase()
            items = items.filter { i ->
                val name = when(i) { is Movie->i.name; is Series->i.name; is Channel->i.name; else->null }
                name != null && name.lowercase().contains(q)
            }
        }
        // Quality filter
        if (qualityFilter != "all") {
            items = items.filter {
                // detectQuality can return null, and null never equals a filter other than "all",
                // so items with no detected quality are removed.
                QualityLabels.detectQuality(nameOf(it)) == qualityFilter
            }
        }
        // Hide broken streams
        if (healthStore.context.getSharedPreferences("stream_health", 0).getBoolean("hide_broken", false) && preferences.isM3uMode() && entitlement.isPro()) {
            val cache = healthStore.loadCache()
            val now = System.currentTimeMillis()
            // Health results older than 24 hours (86,400,000 ms) are ignored. Items with no fresh
            // result stay, and only Dead or Timeout entries remove an item.
            val freshCache = cache.filterValues { now - it.checkedAt < 86_400_000L }
            items = items.filter { val h = freshCache[streamIdOf(it)]; h == null || (h.status != HealthStatus.Dead && h.status != HealthStatus.Timeout) }
        }
        // Sort
        items = when (sortMode) {
            "az" -> items.sortedBy { nameOf(it).lowercase() }
            "za" -> items.sortedByDescending { nameOf(it).lowercase() }
            "recent" -> {
                // Latest watch time per stream id parsed from the history URL
                val recentMap = HashMap<Int, String>()
                for (entry in watchHistory.getAll()) {
                    // Takes the trailing numeric path segment, with optional extension and query.
                    // For example, ".../12345.ts?x=1" gives 12345. Entries without one are
                    // skipped.
                    // Series entries count for their series, whose id is not in the URL.
                    val id = entry.seriesId ?: Regex("/(\\d+)(?:\\.[a-zA-Z0-9]+)?(?:\\?.*)?$").find(entry.streamUrl)?.groupValues?.getOrNull(1)?.toIntOrNull() ?: continue
                    val prev = recentMap[id]
                    // Keeps the latest lastWatchedAt per id. The times are compared as Strings,
                    // both here and in the sort below.
                    if (prev != null && prev >= entry.lastWatchedAt) continue
                    recentMap[id] = entry.lastWatchedAt
                }
                // Items never watched map to "", which sorts last in descending order;
                // sortedByDescending is stable, so they keep their earlier order.
                items.sortedByDescending { item -> recentMap[streamIdOf(item)] ?: "" }
            }
            else -> items
        }
        rv.layoutManager = GridLayoutManager(requireContext(), spanCount)
        // Set before the adapter so the stream check sees exactly the items now on screen.
        displayedItems = items
        rv.adapter = ContentGridAdapter(this, items, ActionLambda(this, 3))
    }

    /**
     * Example: sortMode "za" with qualityFilter q gives "Z→A · q"; "default" with "all" gives just
     * "Sort".
     */
    fun updateSortLabel(button: Button) {
        val label = when (sortMode) { "az"->"A\u2192Z"; "za"->"Z\u2192A"; "recent"->"Recent"; else->"Sort" }
        button.text = if (qualityFilter!="all") "$label \u00b7 $qualityFilter" else label
    }

    fun updateButtons() {
        val rv = view ?: return
        val filterBtn = rv.findViewById<Button>(R.id.btn_back)
        val hideBtn = rv.findViewById<Button>(R.id.btn_remote_back)
        // The reload and hide-broken buttons appear only in M3U mode, for Pro, on channel screens
        // and with a category or list chosen, not on "All".
        val show = preferences.isM3uMode() && entitlement.isPro() && contentType == "channel" && categoryId != null
        filterBtn.visibility = if (show) View.VISIBLE else View.GONE
        hideBtn.visibility = if (show) View.VISIBLE else View.GONE
        // Checking streams is offered on every M3U channel screen; it asks for Pro itself.
        rv.findViewById<Button>(R.id.btn_check_streams).visibility = if (preferences.isM3uMode() && contentType == "channel") View.VISIBLE else View.GONE
        updateHideBrokenText()
    }

    fun updateHideBrokenText() {
        val hideBtn = view?.findViewById<Button>(R.id.btn_remote_back) ?: return
        hideBtn.text = if (healthStore.context.getSharedPreferences("stream_health", 0).getBoolean("hide_broken", false)) "Hide Broken ✓" else "Hide Broken"
    }

    val account get() = entitlement

    /** Shows the detected quality of [name] on [badge], tinted with the quality's color. */
    fun applyQualityBadge(badge: TextView, name: String) {
        // When no quality is detected, the badge is left exactly as it was, not hidden.
        val label = QualityLabels.detectQuality(name) ?: return
        val color = QualityLabels.colorFor(label)
        badge.text = label
        badge.setTextColor(color)
        val bg = GradientDrawable()
        // Strips alpha so the fill can use 0x33 and the stroke 0x88 over the same RGB; the stroke
        // width of 0.5 dp truncates to 0 px at density 1.0.
        val rgb = color and 0xFFFFFF
        bg.setColor(0x33000000 or rgb)
        bg.cornerRadius = resources.displayMetrics.density * 3f
        bg.setStroke((resources.displayMetrics.density * 0.5f).toInt(), rgb or 0x88000000.toInt())
        badge.background = bg
        badge.visibility = View.VISIBLE
    }

    companion object {
        /**
         * Returns "" for null or other types, so sorting and quality detection never meet a null
         * name.
         */
        fun nameOf(item: Any?) = when (item) {
            is Movie -> item.name; is Series -> item.name; is Channel -> item.name; else -> ""
        }

        /**
         * Series use seriesId rather than a stream id; other types give 0.
         */
        @JvmStatic fun streamIdOf(item: Any): Int = when (item) {
            is Movie -> item.streamId; is Series -> item.seriesId; is Channel -> item.streamId; else -> 0
        }
    }
}
