/*
 * Holds the thumbnail, title, subtitle and progress views of one list row, looked up once when the
 * holder is created so that binding doesn't repeat the findViewById lookups.
 */
package app.player

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telnenex.lit_iptv.R

class MediaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val thumbnail: ImageView = itemView.findViewById(R.id.thumbnail)
    val title: TextView = itemView.findViewById(R.id.title)
    val subtitle: TextView = itemView.findViewById(R.id.subtitle)
    val progress: ProgressBar = itemView.findViewById(R.id.progress)
}
