/*
 * Reloads series data on the IO dispatcher, then rebuilds the chips and list and reports the
 * loaded count, or reports the error in a toast.
 */
package app.home

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SeriesListFragment.refreshSeries() {
    try {
        withContext(Dispatchers.IO) { loadSeriesData() }
        // The fragment may have been detached during the IO work, so the UI steps are skipped in
        // that case.
        if (!isAdded) return
        rebuildChips()
        refreshList()
        context?.let { android.widget.Toast.makeText(it, "${catalog.series.size} TV shows loaded", android.widget.Toast.LENGTH_SHORT).show() }
    } catch (e: CancellationException) {
        // Rethrowing keeps coroutine cancellation from being reported as "Refresh failed".
        throw e
    } catch (e: Exception) {
        context?.let { android.widget.Toast.makeText(it, "Refresh failed: ${e.message}", android.widget.Toast.LENGTH_LONG).show() }
    }
}
