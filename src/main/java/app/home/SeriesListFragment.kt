/*
 * Sets up the TV shows screen on top of `BaseListFragment`. It supplies the series categories and
 * items from `catalog`, opens a detail screen for a tapped series, and starts a background refresh
 * on reload.
 */
package app.home

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.telnenex.lit_iptv.data.model.Series
import com.telnenex.lit_iptv.ui.detail.SeriesDetailActivity
import kotlinx.coroutines.launch

class SeriesListFragment : BaseListFragment() {

    override val contentType = "series"
    override val screenName = "TV Shows"
    override val spanCount = 6
    override val categories get() = catalog.seriesCategories
    override val searchHint = "Search TV shows..."

    override fun fetchItems(categoryId: String?): List<Any> {
        val all = catalog.series
        // A null category id returns every series. Otherwise each entry is cast to `Series` and
        // matched on `categoryId`.
        return if (categoryId == null) all else all.filter { (it as Series).categoryId == categoryId }
    }

    override fun onItemSelected(item: Any) {
        if (item is Series) startActivity(
            android.content.Intent(requireContext(), SeriesDetailActivity::class.java)
                .putExtra("series", item)
        )
    }

    override fun reload() {
        // A fragment with no context returns here, with neither a toast nor a refresh.
        val ctx = context ?: return
        Toast.makeText(ctx, "Refreshing TV shows...", Toast.LENGTH_SHORT).show()
        lifecycleScope.launch { refreshSeries() }
    }

}
