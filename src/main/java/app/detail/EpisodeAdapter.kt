package app.detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.player.FocusScaleListener
import app.player.ItemClickListener
import coil.load
import com.telnenex.lit_iptv.R
import com.telnenex.lit_iptv.data.model.Episode
import com.telnenex.lit_iptv.ui.detail.SeriesDetailActivity

/**
 * Episode list adapter for [SeriesDetailActivity].
 */
class EpisodeAdapter(
    val activity: SeriesDetailActivity,
    val episodes: List<Episode>,
    val seasonNumber: Int,
    val clickHandler: (Episode) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_episode, parent, false)
        return EpisodeViewHolder(view)
    }

    override fun getItemCount() = episodes.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as EpisodeViewHolder
        val episode = episodes[position]
        vh.episodeLabel.text = activity.getString(R.string.format_episode_number_season, seasonNumber, episode.episodeNum)
        vh.titleView.text = episode.title
        // A missing duration shows as blank text.
        vh.durationView.text = episode.durationMinutes ?: ""

        // The thumbnail is only loaded when a cover URL exists; otherwise a recycled row's old one
        // is cleared.
        episode.coverBig?.let { url ->
            vh.thumbnail.load(url) { crossfade(true) }
        } ?: vh.thumbnail.setImageDrawable(null)

        // A recycled row keeps no progress bar from the episode it showed before.
        vh.progressTrack.visibility = View.GONE
        activity.xtreamRepository.value.credentials?.let { creds ->
            val streamUrl = episode.streamUrl(creds.baseUrl, creds.username, creds.password)
            // History is matched by the full stream URL built from the current credentials.
            val history = activity.watchHistoryRepo.value.findByStreamUrl(streamUrl)
            // Show the watch progress only once more than 10 seconds have been played
            if (history != null && history.positionMs > 10000L) {
                vh.progressTrack.visibility = View.VISIBLE
                val barContainer = vh.progressTrack
                // Width is the track's width times progress, at least 1 px, once the track is laid
                // out. For example, 400 px at 0.25 gives 100 px.
                barContainer.post {
                    val params = vh.progressBar.layoutParams
                    params.width = (barContainer.width * history.progress).toInt().coerceAtLeast(1)
                    vh.progressBar.layoutParams = params
                }
            }
        }

        vh.itemView.setOnClickListener(ItemClickListener(this, episode, 3))
        vh.itemView.onFocusChangeListener = FocusScaleListener(3)
    }
}
