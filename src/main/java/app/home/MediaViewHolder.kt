/*
 * Holds direct references to the views of one media card, looked up once when the holder is
 * created. An adapter can then set poster, text, badges and both progress bars without searching
 * the layout on each bind.
 */
package app.home

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telnenex.lit_iptv.R

/**
 * The inflated layout must contain all ten ids. A missing one fails when the holder is built, not
 * when it is bound.
 */
class MediaViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val poster: ImageView = itemView.findViewById(R.id.iv_poster)
    val title: TextView = itemView.findViewById(R.id.tv_title)
    val subtitle: TextView = itemView.findViewById(R.id.tv_quality_badge)
    val badge: TextView = itemView.findViewById(R.id.tv_badge)
    val rating: TextView = itemView.findViewById(R.id.tv_rating)
    val progress: ProgressBar = itemView.findViewById(R.id.pb_progress)
    val year: TextView = itemView.findViewById(R.id.tv_year)
    val genre: TextView = itemView.findViewById(R.id.tv_genre)
    val duration: TextView = itemView.findViewById(R.id.tv_duration)
    val watchProgress: ProgressBar = itemView.findViewById(R.id.pb_watch_progress)
}
