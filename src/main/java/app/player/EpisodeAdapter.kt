/*
 * Binds each episode to an item_media row with its title, its plot, a Coil thumbnail, a selected
 * or normal style, and a watch-progress bar taken from the activity's watch history. The
 * highlighted row is the one whose season and episode number match the playlist entry at
 * currentEpisodeIndex. Changing episodes, episodePlaylist or currentEpisodeIndex does not rebind
 * any rows by itself.
 */
package app.player

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import coil.Coil
import coil.request.ImageRequest

import com.telnenex.lit_iptv.R
import com.telnenex.lit_iptv.data.model.Episode
import com.telnenex.lit_iptv.data.model.WatchHistoryEntry
import com.telnenex.lit_iptv.player.PlayerActivity

import app.data.store.ActionLambda

/**
 * Lists a series' episodes. The highlighted row is found by index into episodePlaylist, not into
 * episodes.
 */
class EpisodeAdapter(
    val activity: PlayerActivity,
    @JvmField val callback: ActionLambda,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var episodes: List<Episode> = emptyList()
    var episodePlaylist: List<Episode>? = null
    var currentEpisodeIndex: Int = -1

    override fun getItemCount(): Int = episodes.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_media, parent, false)
        return MediaViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as MediaViewHolder
        val ep = episodes[position]
        // getOrNull turns currentEpisodeIndex -1 or an out-of-range index into "nothing selected"
        // instead of throwing.
        val selectedEpisode = episodePlaylist?.getOrNull(currentEpisodeIndex)
        // Matching on season and episode number rather than on position still works when the
        // playlist and the displayed list differ in order or length.
        val isSelected = selectedEpisode != null &&
            selectedEpisode.season == ep.season &&
            selectedEpisode.episodeNum == ep.episodeNum

        viewHolder.title.setText(
            "S${ep.season}, E${ep.episodeNum}: ${ep.title}",
        )
        val plotRaw = ep.plot
        // The fallback is info["plot"] when plot is null or empty, and an empty string when that
        // value is missing, empty or not a String.
        val plot = if (plotRaw != null && plotRaw.isNotEmpty()) {
            plotRaw
        } else {
            (ep.info?.get("plot") as? String)?.takeIf { !it.isEmpty() } ?: ""
        }
        viewHolder.subtitle.setText(plot)
        viewHolder.subtitle.setMaxLines(2)

        // Episode thumbnail
        val epIcon: String? = ep.coverBig?.takeIf { s -> !s.isEmpty() }
            ?: (ep.info?.get("movie_image") as? String)?.takeIf { s -> !s.isEmpty() }
        val epThumb = viewHolder.thumbnail
        // coverBig is preferred over info["movie_image"]. With neither, the launcher icon is set
        // directly and no request is made.
        if (epIcon != null) {
            val imageLoader = Coil.imageLoader(epThumb.getContext())
            val request = ImageRequest.Builder(epThumb.getContext())
                .data(epIcon)
                .target(epThumb)
                .crossfade(true)
                .placeholder(R.drawable.ic_launcher_foreground)
                .error(R.drawable.ic_launcher_foreground)
                .build()
            imageLoader.enqueue(request)
        } else {
            epThumb.setImageResource(R.drawable.ic_launcher_foreground)
        }

        // Both branches set the colour and the background, because a recycled holder keeps
        // whatever styling its previous bind left.
        if (isSelected) {
            viewHolder.title.setTextColor(
                androidx.core.content.ContextCompat.getColor(activity, R.color.white),
            )
            viewHolder.itemView.setBackgroundResource(R.drawable.episode_selected_bg)
        } else {
            viewHolder.title.setTextColor(
                androidx.core.content.ContextCompat.getColor(activity, R.color.text_on_surface),
            )
            viewHolder.itemView.setBackgroundResource(R.drawable.episode_bg)
        }

        // Every bind scans the whole history and takes the first entry matching the activity's
        // seriesId, this season and this episode number.
        val matchingEntry: WatchHistoryEntry? = activity.getWatchHistoryStore().getAll().firstOrNull { entry ->
            entry.seriesId == activity.seriesId &&
                entry.seasonNumber == ep.season &&
                entry.episodeNumber == ep.episodeNum
        }

        val progressBar = viewHolder.progress
        if (matchingEntry != null && matchingEntry.durationMs > 0) {
            progressBar.setVisibility(android.view.View.VISIBLE)
            // The progress is in thousandths, for example 30000 of 120000 ms gives
            // 30000*1000/120000 = 250. Multiplying first keeps the fraction from rounding to 0 in
            // integer maths, and the durationMs > 0 check prevents division by zero.
            progressBar.setProgress((matchingEntry.positionMs * 1000 / matchingEntry.durationMs).toInt())
        } else {
            progressBar.setVisibility(android.view.View.GONE)
        }

        // The listeners are replaced on each bind, so a recycled row acts on its current episode.
        viewHolder.itemView.setOnFocusChangeListener(FocusScaleListener(0))
        viewHolder.itemView.setOnClickListener(ItemClickListener(this, ep, 0))
        viewHolder.itemView.setOnKeyListener(DpadSelectListener(this, ep, 0))
    }
}
