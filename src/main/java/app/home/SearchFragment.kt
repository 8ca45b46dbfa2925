/*
 * Runs a global search screen on the same layout as the list screens: typing goes through a
 * SearchTextWatcher, and the mic button starts system speech recognition whose first result fills
 * the field and runs a search. A row of four tabs sets selectedFilter, and both the tabs and the
 * voice callback call showResults with the current filter index and query. showResults asks the
 * catalogue for matching channels, movies and series and replaces the grid's adapter with a
 * MediaAdapter.
 */
package app.home

import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.content.ContentRepository
import app.data.store.PreferencesStore
import app.data.store.ActionLambda
import app.main.tasks.KoinServiceProvider
import app.subtitles.XtreamRepository
import com.telnenex.lit_iptv.R
import com.telnenex.lit_iptv.data.model.Channel
import com.telnenex.lit_iptv.data.model.Movie
import com.telnenex.lit_iptv.data.model.Series

class SearchFragment : Fragment() {

    private val catalog: ContentRepository by KoinServiceProvider.inject()
    val xtreamRepository = KoinServiceProvider.inject<XtreamRepository>()
    private val preferencesStore: PreferencesStore by KoinServiceProvider.inject()
    @JvmField var searchField: EditText? = null
    /**
     * Index into the tab labels built in onViewCreated: 0 All, 1 Channels, 2 Movies, 3 TV Shows.
     */
    @JvmField var selectedFilter = 0

    /**
     * Registered as a field initializer because activity-result launchers must be registered
     * before the fragment is started. A cancelled or empty recognition gives null and shows a
     * toast instead.
     */
    @JvmField val voiceLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val spoken = result.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()
        if (spoken != null) {
            searchField?.setText(spoken)
            showResults(selectedFilter, spoken)
        } else {
            android.widget.Toast.makeText(requireContext(), "No speech detected", android.widget.Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_register_mode, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        searchField = view.findViewById(R.id.et_reg_user)
        searchField?.hint = "Search everything..."
        searchField?.isFocusable = true
        searchField?.isFocusableInTouchMode = true
        view.findViewById<Button>(R.id.btn_search_execute).apply {
            text = "\uD83C\uDFA4"
            setOnClickListener {
                val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                    putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                    putExtra(RecognizerIntent.EXTRA_PROMPT, "Say a search term...")
                }
                voiceLauncher.launch(intent)
            }
        }
        searchField?.nextFocusRightId = R.id.btn_search_execute
        view.findViewById<Button>(R.id.btn_search_execute).nextFocusLeftId = R.id.et_reg_user

        // Filter tabs
        val tabs = listOf("All", "Channels", "Movies", "TV Shows")
        buildTabs(view.findViewById(R.id.ll_register_tabs), this, tabs)
        searchField?.nextFocusDownId = R.id.ll_register_tabs

        // Results grid: D-pad UP goes back to the tabs
        view.findViewById<RecyclerView>(R.id.rv_register_list).nextFocusUpId = R.id.ll_register_tabs

        searchField?.addTextChangedListener(SearchTextWatcher(this, 1))

        // Posted so the focus request runs after the view is attached and laid out.
        searchField?.post { searchField?.requestFocus() }
    }

    fun showResults(filter: Int, query: String) {
        val rv = view?.findViewById<RecyclerView>(R.id.rv_register_list) ?: return
        // Queries under 2 characters clear the grid entirely rather than showing stale results.
        if (query.length < 2) {
            rv.adapter = null
            return
        }
        val (channels, movies, series) = catalog.search(query)
        val items = mutableListOf<Any>()
        when (filter) {
            // "All" caps each type at 20, giving at most 60 items, in the order movies, series,
            // channels; any index outside 0–3 leaves the grid empty.
            0 -> { items.addAll(movies.take(20)); items.addAll(series.take(20)); items.addAll(channels.take(20)) }
            1 -> items.addAll(channels)
            2 -> items.addAll(movies)
            3 -> items.addAll(series)
        }
        // The 6-column layout manager is created only once and then reused by later searches.
        if (rv.layoutManager == null) {
            rv.layoutManager = GridLayoutManager(requireContext(), 6)
        }
        rv.adapter = MediaAdapter(ArrayList(items), ActionLambda(this, 5))
        // Returns focus to the field so typing can continue after the grid is rebuilt.
        searchField?.requestFocus()
    }

    companion object {
        /**
         * Rebuilds the bar from scratch each call, and each tab's filter index is its position in
         * tabs.
         */
        @JvmStatic fun buildTabs(bar: LinearLayout, fragment: SearchFragment, tabs: List<String>) {
            bar.removeAllViews()
            val ctx = fragment.requireContext()
            fun makeTab(label: String, filterIndex: Int) = TextView(ctx).apply {
                text = label
                textSize = 13f
                isSelected = filterIndex == fragment.selectedFilter
                // The colour is set once here rather than through a state list, so the click
                // handler must recolour every tab itself.
                setTextColor(if (isSelected) ContextCompat.getColor(context, R.color.neon_blue) else ContextCompat.getColor(context, R.color.text_secondary))
                setBackgroundResource(R.drawable.bg_category_btn)
                val dp = resources.displayMetrics.density
                setPadding((16*dp).toInt(), (8*dp).toInt(), (16*dp).toInt(), (8*dp).toInt())
                isFocusable = true
                // Off so that a single touch fires the click instead of only giving focus.
                isFocusableInTouchMode = false
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { marginEnd = (8*dp).toInt() }
                setOnClickListener {
                    fragment.selectedFilter = filterIndex
                    for (i in 0 until bar.childCount) {
                        val child = bar.getChildAt(i) as? TextView ?: continue
                        // The selected tab is found by matching its text back to its position in
                        // tabs.
                        val tabIndex = tabs.indexOf(child.text.toString())
                        child.isSelected = tabIndex == filterIndex
                        child.setTextColor(if (child.isSelected) ContextCompat.getColor(ctx, R.color.neon_blue) else ContextCompat.getColor(ctx, R.color.text_secondary))
                    }
                    // Searches again at once with the new filter, using whatever text is in the
                    // field.
                    fragment.showResults(filterIndex, fragment.searchField?.text?.toString() ?: "")
                }
                // D-pad UP -> back to search field
                nextFocusUpId = R.id.et_reg_user
            }
            tabs.forEachIndexed { idx, label -> bar.addView(makeTab(label, idx)) }
        }
    }
}
