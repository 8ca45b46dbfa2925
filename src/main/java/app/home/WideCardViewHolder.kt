/*
 * Caches the views of an item_card_poster layout once per holder, so MixedContentAdapter can reset
 * and fill them on every bind. It also exposes the extra-info text so the adapter can hide it.
 */
package app.home

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telnenex.lit_iptv.R

class WideCardViewHolder(
    view: View,
) : RecyclerView.ViewHolder(view) {
    val poster: ImageView = itemView.findViewById(R.id.cardPoster)
    val title: TextView = itemView.findViewById(R.id.cardTitle)
    val extra: TextView = itemView.findViewById(R.id.cardExtraInfo)
    val rating: TextView = itemView.findViewById(R.id.cardRating)
    val qualityBadge: TextView = itemView.findViewById(R.id.cardQualityBadge)
    val container: View = itemView.findViewById(R.id.cardContainer)

}
