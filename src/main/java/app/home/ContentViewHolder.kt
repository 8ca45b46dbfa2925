/*
 * Caches the six views of a content card that ContentAdapter fills on each bind.
 */
package app.home

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telnenex.lit_iptv.R

class ContentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val poster: ImageView = itemView.findViewById(R.id.cardImage)
        val titleView: TextView = itemView.findViewById(R.id.cardTitle)
        val progressView: TextView = itemView.findViewById(R.id.cardProgress)
        val ratingView: TextView = itemView.findViewById(R.id.cardRating)
        val subtitleView: TextView = itemView.findViewById(R.id.cardSubtitle)
        /**
         * This is a plain View rather than a progress widget; the adapter shows it and sets its
         * width to match the watched fraction.
         */
        val progressBar: View = itemView.findViewById(R.id.cardProgressBar)
    }
