/*
 * Fetches info for the activity's series, stores it on the activity and publishes it to the view
 * model; an empty result or a thrown error instead shows the empty state and a toast. Every path
 * hides the progress overlay.
 */
package app.detail

import android.util.Log
import android.view.View
import android.widget.Toast
import com.telnenex.lit_iptv.ui.detail.SeriesDetailActivity

/**
 * Loads the series info for [SeriesDetailActivity] and updates its UI.
 */
class SeriesInfoLoader(private val context: SeriesDetailActivity) {

    suspend fun load() {
        try {
            val repo = context.contentRepository.value
            val info = repo.fetchSeriesInfo(context.series.seriesId)
            // Assigned before the check, so a null result also replaces any earlier info.
            context.seriesInfo = info
            // Info with no seasons is treated like no info at all.
            if (info == null || info.allSeasons.isEmpty()) {
                Log.w("SeriesDetail", "Series ${context.series.seriesId} returned no episodes")
                context.showEmptyState()
                context.binding.progressOverlay.visibility = View.GONE
                Toast.makeText(context, "No episodes available for this series", Toast.LENGTH_SHORT).show()
                return
            }
            context.viewModel.state.value = SeriesDetailViewModel.State(info)
            context.binding.progressOverlay.visibility = View.GONE
        } catch (e: Exception) {
            Log.e("SeriesDetail", "Failed to load series info for ID ${context.series.seriesId}", e)
            context.showEmptyState()
            context.binding.progressOverlay.visibility = View.GONE
            Toast.makeText(context, "Failed to load series info: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
}
