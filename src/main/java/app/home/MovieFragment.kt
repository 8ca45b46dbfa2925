/*
 * Shows movies from the catalog cache in a six-column grid, filtered by category id, and opens a
 * detail screen for the selected movie. A reload clears and reloads the catalog and pulls
 * favourites and custom lists on the IO dispatcher, then rebuilds chips and the list on the main
 * thread and reports the movie count or the failure.
 */
package app.home

import android.content.Intent
import android.os.Parcelable
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.telnenex.lit_iptv.data.model.Movie
import com.telnenex.lit_iptv.ui.detail.MovieDetailActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MovieFragment : BaseListFragment() {

    override val screenName = "Movies"
    override val contentType = "movie"
    override val categories get() = catalog.cache.vodCategories
    override val spanCount get() = 6
    override fun fetchItems(category: String?): List<Any> {
        return if (category == null) catalog.cache.movies else catalog.cache.movies.filter { it.categoryId == category }
    }
    override val searchHint = "Search movies..."

    override fun onItemSelected(item: Any) {
        // The movie is passed whole as a Parcelable extra under "movie".
        if (item is Movie) startActivity(Intent(requireContext(), MovieDetailActivity::class.java).putExtra("movie", item as Parcelable))
    }

    override fun reload() {
        val ctx = getContext() ?: return
        Toast.makeText(ctx, "Refreshing movies...", Toast.LENGTH_SHORT).show()
        lifecycleScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    catalog.clearCache()
                    catalog.loadContent(true)
                    // The cloud pulls for favourites and custom lists are best-effort. Their failure
                    // does not fail the refresh.
                    try { favouritesStore.pullFromCloud() } catch (ex: Exception) {}
                    try { customLists.pullFromCloud() } catch (ex: Exception) {}
                }
                // The fragment may have been detached during the load, and its views and context
                // are then gone, so the screen update stops here.
                if (!isAdded) return@launch
                rebuildChips()
                refreshList()
                val total = catalog.cache.movies.size
                getContext()?.let { 
                    Toast.makeText(it, "$total movies loaded", Toast.LENGTH_SHORT).show()
                }
            } catch (ex: CancellationException) {
                // Cancellation is rethrown so the coroutine ends as cancelled and does not show a
                // failure toast.
                throw ex
            } catch (ex: Exception) {
                // getContext() may be null by now, and then the error is not shown.
                getContext()?.let { Toast.makeText(it, "Refresh failed: ${ex.message}", Toast.LENGTH_LONG).show() }
            }
        }
    }
}
