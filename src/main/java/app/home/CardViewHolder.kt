/*
 * Looks up a poster card's image, title, rating, quality badge and container views once per
 * holder, so ContentGridAdapter can rebind recycled cards without repeating findViewById.
 */
package app.home

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telnenex.lit_iptv.R

class CardViewHolder(
    view: View,
) : RecyclerView.ViewHolder(view) {
    val poster: ImageView = itemView.findViewById(R.id.cardPoster)
    val title: TextView = itemView.findViewById(R.id.cardTitle)
    private val extraInfo: TextView = itemView.findViewById(R.id.cardExtraInfo)
    val rating: TextView = itemView.findViewById(R.id.cardRating)
    val qualityBadge: TextView = itemView.findViewById(R.id.cardQualityBadge)
    val container: View = itemView.findViewById(R.id.cardContainer)

}
