/*
 * Holds one episode row's views, looked up once at creation so each bind reuses them.
 */
package app.detail

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telnenex.lit_iptv.R

class EpisodeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val thumbnail: ImageView = itemView.findViewById(R.id.ivThumbnail)
    val episodeLabel: TextView = itemView.findViewById(R.id.tvEpisodeNumber)
    val titleView: TextView = itemView.findViewById(R.id.tvEpisodeTitle)
    val durationView: TextView = itemView.findViewById(R.id.tvDuration)
    /**
     * The track is the container whose width the adapter scales to set the bar's width.
     */
    val progressTrack: View = itemView.findViewById(R.id.progressTrack)
    val progressBar: View = itemView.findViewById(R.id.progressBar)
}
