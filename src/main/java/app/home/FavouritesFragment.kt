/*
 * Shows the user's favourite channels, movies and series, plus Pro custom lists, as a filterable
 * six-column grid. refreshChips builds a row of chips, one per non-empty filter. Tapping a chip
 * stores its key in selectedFilter and rebuilds both the chips and the grid. updateContent asks
 * getFilteredItems for the matching items from the content cache, then either hands them to a
 * fresh MixedContentAdapter or fills a code-built empty panel whose text depends on whether any
 * favourites or lists exist. Both refresh steps run again on view creation, on resume and whenever
 * the fragment is unhidden.
 */
package app.home

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.billing2.BillingManager
import app.content.ContentRepository
import app.content.CustomListRepo
import app.content.FavoritesRepo
import app.content.WatchHistoryRepo
import app.data.store.PreferencesStore
import androidx.core.content.ContextCompat
import app.vellavia.QualityLabels
import app.vellavia.VellaViaChecker
import app.subtitles.XtreamRepository
import com.telnenex.lit_iptv.data.model.Channel
import com.telnenex.lit_iptv.data.model.Movie
import com.telnenex.lit_iptv.data.model.Series
import li.degen.lit.R
import org.koin.android.ext.android.inject

class FavouritesFragment : Fragment() {

    /**
     * Koin resolves each injected dependency lazily on first access, so nothing is looked up until
     * a lifecycle method or click handler touches it.
     */
    private val contentRepository: ContentRepository by inject()
    /**
     * Public so the syncFavourites extension in this package can reach it.
     */
    val favouritesStore: FavoritesRepo by inject()
    val customLists: CustomListRepo by inject(); val subscriptionManager: BillingManager by inject(); val xtreamRepository: XtreamRepository by inject(); private val historyStore: WatchHistoryRepo by inject(); val preferences: PreferencesStore by inject()
    val healthChecker: VellaViaChecker by inject()

    lateinit var chipsContainer: LinearLayout
    private lateinit var grid: RecyclerView
    private lateinit var emptyView: LinearLayout

    /**
     * Key of the active filter: fav_all, fav_live, fav_movie, fav_series, or list_ followed by a
     * custom list id; it lives on the fragment instance, not in saved state.
     */
    var selectedFilter = "fav_all"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Reuse the faves_list layout
        return inflater.inflate(li.degen.lit.R.layout.faves_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        chipsContainer = view.findViewById(li.degen.lit.R.id.list_chips_container)
        grid = view.findViewById(li.degen.lit.R.id.fav_grid)

        // Hide the search field and list buttons
        view.findViewById<EditText>(li.degen.lit.R.id.faves_search_field).visibility = View.GONE
        view.findViewById<Button>(li.degen.lit.R.id.faves_paste_button).visibility = View.GONE
        view.findViewById<Button>(li.degen.lit.R.id.create_list_button).apply {
            visibility = View.GONE
        }

        // Built once per view and appended as the root's last child; updateContent clears and
        // refills it whenever the filter yields nothing.
        emptyView = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(dpToPx(48), dpToPx(60), dpToPx(48), dpToPx(48))
            visibility = View.GONE
        }
        (view as ViewGroup).addView(emptyView)

        // Both steps read selectedFilter, which starts at fav_all.
        refreshChips()
        updateContent()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Showing a hidden fragment doesn't call onResume, so the refresh is repeated here; the
        // view check skips calls made before onViewCreated has assigned the lateinit views.
        if (!hidden && view != null) { refreshChips(); updateContent() }
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on every resume picks up favourites or lists changed on other screens.
        refreshChips()
        updateContent()
    }

    /**
     * Scales by display density and truncates: 48 dp at density 2.75 gives 132 px, and 16 dp at
     * 1.5 gives 24 px.
     */
    fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

    /** Shows a tinted quality badge when a quality label is found in [title]. */
    internal fun applyQualityBadge(badge: TextView, title: String) {
        // Returns before touching the badge when no label is detected, so the badge keeps its
        // previous text, colours and visibility.
        val label = QualityLabels.detectQuality(title) ?: return
        val color = QualityLabels.colorFor(label)
        badge.text = label
        badge.setTextColor(color)
        val d = resources.displayMetrics.density
        // Masking drops the label colour's alpha byte, so the fill and the stroke can each OR in
        // their own fixed alpha over the same RGB.
        val rgb = color and 0xFFFFFF
        badge.background = GradientDrawable().apply {
            setColor(0x33000000 or rgb)
            cornerRadius = 3f * d
            // Stroke width is half a dp, truncated: density 3.0 gives 1.5, so 1 px.
            setStroke((d * 0.5f).toInt(), rgb or 0x88000000.toInt())
        }
        badge.visibility = View.VISIBLE
    }

    fun refreshChips() {
        // Chips are rebuilt from scratch on each call, so their set and selection match the stores
        // and selectedFilter at that moment.
        chipsContainer.removeAllViews()
        val ctx = requireContext()
        val d = resources.displayMetrics.density
        fun addChip(label: String, key: String) {
            val selected = key == selectedFilter
            chipsContainer.addView(TextView(ctx).apply {
                text = label
                textSize = 13f
                // States are checked in order: focused or selected chips get the gold text colour,
                // and the empty state set catches everything else as muted.
                setTextColor(
                    ColorStateList(
                        arrayOf(intArrayOf(android.R.attr.state_focused),
                            intArrayOf(android.R.attr.state_selected),
                            intArrayOf()),
                        intArrayOf(ContextCompat.getColor(ctx, R.color.accent_gold_text),
                            ContextCompat.getColor(ctx, R.color.accent_gold_text),
                            ContextCompat.getColor(ctx, R.color.text_muted))
                    )
                )
                setBackgroundResource(R.drawable.bg_chip)
                // Only the chip whose key equals selectedFilter is marked, which switches its text
                // to the selected colour.
                isSelected = selected
                setPadding((16*d).toInt(), (8*d).toInt(), (16*d).toInt(), (8*d).toInt())
                isFocusable = true; isFocusableInTouchMode = true
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT).apply { marginEnd = (8*d).toInt() }
                // The key is stored before rebuilding so the new chip row shows this chip as
                // selected and the grid loads its items.
                setOnClickListener { selectedFilter = key; refreshChips(); updateContent() }
                onFocusChangeListener = ScaleOnFocusListener(this, 1)
            })
        }

        // Hardcoded fav-type filters
        addChip("All Favourites", "fav_all")
        // Counts come from the store, not the cache, so a type chip appears even when none of its
        // ids match cached content, and its grid then shows the empty message.
        val liveCount = favouritesStore.getFavorites("live").size
        val movieCount = favouritesStore.getFavorites("movie").size
        val seriesCount = favouritesStore.getFavorites("series").size
        if (liveCount > 0) addChip("★ Channels", "fav_live")
        if (movieCount > 0) addChip("★ Movies", "fav_movie")
        if (seriesCount > 0) addChip("★ Series", "fav_series")

        // Custom list filters — PRO only
        if (subscriptionManager.isPro) {
            // Lists with no items get no chip; each chip key is list_ plus the list id, which
            // getFilteredItems strips off again.
            customLists.getLists().forEach { list ->
                if (list.itemIds.isNotEmpty()) {
                    // Unknown types are shown capitalised, for example music becomes Music; a null
                    // type gives an empty label.
                    val typeLabel = when(list.contentType) {
                        "channel" -> "Live TV"
                        "movie" -> "Movies"
                        "series" -> "Series"
                        else -> list.contentType.orEmpty().replaceFirstChar { it.uppercase() }
                    }
                    addChip("${list.name} · $typeLabel", "list_${list.id}")
                }
            }
        }
    }

    /** Returns items matching the given filter */
    fun getFilteredItems(filter: String): List<Any> {
        // All filtering runs against the in-memory cache, so favourites whose ids aren't cached
        // are left out of every result.
        val allChannels: List<Channel> = contentRepository.cache.liveChannels
        val allMovies: List<Movie> = contentRepository.cache.movies
        val allSeries: List<Series> = contentRepository.cache.seriesList

        return when {
            filter == "fav_all" -> {
                val favLive = favouritesStore.getFavorites("live")
                val favMovie = favouritesStore.getFavorites("movie")
                val favSeries = favouritesStore.getFavorites("series")
                // Channels come first, then movies, then series, each in cache order rather than
                // the order they were favourited.
                buildList {
                    addAll(allChannels.filter { it.streamId in favLive })
                    addAll(allMovies.filter { it.streamId in favMovie })
                    // Series match on seriesId, while channels and movies match on streamId.
                    addAll(allSeries.filter { it.seriesId in favSeries })
                }
            }
            filter == "fav_live" -> {
                val favLive = favouritesStore.getFavorites("live")
                allChannels.filter { it.streamId in favLive }
            }
            filter == "fav_movie" -> {
                val favMovie = favouritesStore.getFavorites("movie")
                allMovies.filter { it.streamId in favMovie }
            }
            filter == "fav_series" -> {
                val favSeries = favouritesStore.getFavorites("series")
                allSeries.filter { it.seriesId in favSeries }
            }
            filter.startsWith("list_") -> {
                // For list_42 the id is 42; an unknown id makes the whole function return an empty
                // list.
                val listId = filter.removePrefix("list_")
                val list = customLists.getLists().find { it.id == listId }
                    ?: return emptyList()
                // The Pro flag isn't checked here, so any list_ key is resolved; a type other than
                // channel, movie or series yields nothing.
                when (list.contentType) {
                    "channel" -> allChannels.filter { it.streamId in list.itemIds }
                    "movie" -> allMovies.filter { it.streamId in list.itemIds }
                    "series" -> allSeries.filter { it.seriesId in list.itemIds }
                    else -> emptyList()
                }
            }
            else -> emptyList()
        }
    }

    fun updateContent() {
        val items = getFilteredItems(selectedFilter)
        if (items.isEmpty()) {
            grid.visibility = View.GONE
            emptyView.visibility = View.VISIBLE
            emptyView.removeAllViews()
            val ctx = requireContext()

            // Check if user has ANY favourites at all
            val hasAnyFavs =
                favouritesStore.getFavorites("live").isNotEmpty() ||
                favouritesStore.getFavorites("movie").isNotEmpty() ||
                favouritesStore.getFavorites("series").isNotEmpty()
            // Lists only count for Pro users, matching the chips that refreshChips shows.
            val hasAnyLists = subscriptionManager.isPro && customLists.getLists().any { it.itemIds.isNotEmpty() }

            // The full guide appears only when there are neither favourites nor visible lists;
            // otherwise the current filter is just empty.
            if (!hasAnyFavs && !hasAnyLists) {
                // ── Brand new user — show guide on favourites ──
                emptyView.addView(TextView(ctx).apply {
                    text = "Your Lists"
                    textSize = 24f
                    setTextColor(ContextCompat.getColor(ctx, R.color.text_muted))
                    setTypeface(typeface, android.graphics.Typeface.BOLD)
                    gravity = Gravity.CENTER
                    setPadding(0, 0, 0, dpToPx(16))
                })
                emptyView.addView(TextView(ctx).apply {
                    text = "Long-press any channel, movie, or series to add it to your Favourites.\n\n" +
                           "Your favourited items will appear here for quick access."
                    textSize = 15f
                    setTextColor(ContextCompat.getColor(ctx, R.color.text_muted2))
                    gravity = Gravity.CENTER
                    setLineSpacing(6f, 1f)
                    setPadding(0, 0, 0, dpToPx(24))
                })
                if (subscriptionManager.isPro) {
                    emptyView.addView(TextView(ctx).apply {
                        text = "As a Pro member, you can also create custom lists to organize your content — group channels by mood, build movie watchlists, or curate series collections."
                        textSize = 14f
                        setTextColor(ContextCompat.getColor(ctx, R.color.text_hint))
                        gravity = Gravity.CENTER
                        setLineSpacing(4f, 1f)
                    })
                } else {
                    // Non-Pro teaser
                    emptyView.addView(android.view.View(ctx).apply {
                        // A full-width view one pixel high serves as the divider line.
                        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1).apply {
                            topMargin = dpToPx(16); bottomMargin = dpToPx(16)
                        }
                        setBackgroundColor(ContextCompat.getColor(ctx, R.color.surface_stroke))
                    })
                    emptyView.addView(TextView(ctx).apply {
                        text = "Create Custom Lists — PRO"
                        textSize = 16f
                        setTextColor(ContextCompat.getColor(ctx, R.color.text_primary))
                        setTypeface(typeface, android.graphics.Typeface.BOLD)
                        gravity = Gravity.CENTER
                        setPadding(0, 0, 0, dpToPx(8))
                    })
                    emptyView.addView(TextView(ctx).apply {
                        text = "Upgrade to create unlimited custom lists for channels, movies, and series."
                        textSize = 14f
                        setTextColor(ContextCompat.getColor(ctx, R.color.text_muted2))
                        gravity = Gravity.CENTER
                        setPadding(0, 0, 0, dpToPx(16))
                    })
                    // Upgrade button
                    val d = resources.displayMetrics.density
                    // Built once and swapped by the focus listener below: white normally, the
                    // accent colour while focused.
                    val btnUp = GradientDrawable().apply { setColor(Color.WHITE); cornerRadius = 8*d }
                    val btnUpFoc = GradientDrawable().apply { setColor(ContextCompat.getColor(ctx, R.color.accent_gold)); cornerRadius = 8*d }
                    emptyView.addView(Button(ctx).apply {
                        text = "Upgrade to Pro"
                        textSize = 14f
                        setTextColor(ContextCompat.getColor(ctx, R.color.accent_gold_text))
                        setTypeface(typeface, android.graphics.Typeface.BOLD)
                        background = btnUp
                        setPadding(dpToPx(24), dpToPx(10), dpToPx(24), dpToPx(10))
                        isFocusable = true
                        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.CENTER }
                        setOnClickListener { startActivity(android.content.Intent(requireContext(), com.telnenex.lit_iptv.ui.upgrade.UpgradeActivity::class.java)) }
                        onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                            v.background = if (hasFocus) btnUpFoc else btnUp
                        }
                        // Asks for focus so the upgrade button is the panel's first focused view.
                        requestFocus()
                    })
                }
            } else {
                // ── Existing user with favourites but empty filter ──
                emptyView.addView(TextView(ctx).apply {
                    text = "This list is empty"
                    textSize = 18f
                    setTextColor(ContextCompat.getColor(ctx, R.color.text_muted2))
                    gravity = Gravity.CENTER
                })
            }
            // The grid and its previous adapter stay in place, only hidden.
            return
        }
        grid.visibility = View.VISIBLE
        emptyView.visibility = View.GONE
        // A new layout manager and adapter are set on every non-empty refresh, so the earlier
        // scroll position isn't kept.
        grid.layoutManager = GridLayoutManager(requireContext(), 6)
        grid.adapter = MixedContentAdapter(this, items)
    }

    /**
     * Focuses the first laid-out child, which after scrolling need not be item 0; does nothing
     * when the grid has no children.
     */
    fun refocusFirstCard() { grid.getChildAt(0)?.requestFocus() }
}
