/*
 * Binds a mixed list of movies, series and watch-history entries into content cards. Each bind
 * first hides the optional rating, subtitle and progress views, then the item's runtime type picks
 * which of them to fill, loads the poster with a shared placeholder and error image, and lets the
 * host fragment fill the subtitle badge. Click, long-click and focus listeners are set on every
 * bind, so a recycled card always reports the item it currently shows.
 */
package app.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.telnenex.lit_iptv.R
import com.telnenex.lit_iptv.data.model.Movie
import com.telnenex.lit_iptv.data.model.Series
import com.telnenex.lit_iptv.data.model.WatchHistoryEntry

/**
 * Items are typed as Any; an element of any other type skips the when block and only gets the
 * listeners.
 */
class ContentAdapter(
        private val host: HomeFragment,
        private val items: List<Any>,
        val onItemClick: (Any) -> Unit,
        val onItemLongClick: (Any) -> Unit
    ) : RecyclerView.Adapter<ContentViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_content_card, parent, false)
            return ContentViewHolder(view)
        }

        override fun onBindViewHolder(holder: ContentViewHolder, position: Int) {
            val item = items[position]
            val poster = holder.poster
            val titleView = holder.titleView
            val progressView = holder.progressView
            val ratingView = holder.ratingView
            val subtitleView = holder.subtitleView
            val progressBar = holder.progressBar

            // Reset all visibility
            ratingView.visibility = View.GONE
            // Holders are recycled, so views that a previous item made visible must be hidden
            // before this item decides what to show.
            subtitleView.visibility = View.GONE
            progressView.visibility = View.GONE
            progressBar.visibility = View.GONE

            when (item) {
                is Movie -> {
                    titleView.text = item.name
                    poster.load(item.streamIcon) {
                        crossfade(true)
                        placeholder(R.drawable.img_home_hero_bg)
                        error(R.drawable.img_home_hero_bg)
                    }

                    // A null, empty or "0" rating leaves the badge hidden; "7.5" shows as "★ 7.5".
                    if (!item.rating.isNullOrEmpty() && item.rating != "0") {
                        ratingView.text = "★ ${item.rating}"
                        ratingView.visibility = View.VISIBLE
                    }
                    host.bindCategoryBadge(subtitleView, item.name)
                }
                is Series -> {
                    titleView.text = item.name
                    poster.load(item.cover) {
                        crossfade(true)
                        placeholder(R.drawable.img_home_hero_bg)
                        error(R.drawable.img_home_hero_bg)
                    }

                    if (!item.rating.isNullOrEmpty() && item.rating != "0") {
                        ratingView.text = "★ ${item.rating}"
                        ratingView.visibility = View.VISIBLE
                    }
                    host.bindCategoryBadge(subtitleView, item.name)
                }
                is WatchHistoryEntry -> {
                    titleView.text = item.title
                    // Progress is a fraction truncated to a whole percent, so 0.456 shows as
                    // "45%".
                    progressView.text = "${(item.progress * 100).toInt()}%"
                    progressView.visibility = View.VISIBLE
                    poster.load(item.posterUrl) {
                        crossfade(true)
                        placeholder(R.drawable.img_home_hero_bg)
                        error(R.drawable.img_home_hero_bg)
                    }

                    progressBar.visibility = View.VISIBLE
                    // Posted so it runs after layout, when the parent has a width: a 200 px parent
                    // at 0.3 progress gives 60 px, and any result under 18 px, including zero
                    // progress, is raised to 18.
                    progressBar.post {
                        val parentWidth = (progressBar.parent as View).width
                        val targetWidth = (parentWidth * item.progress).toInt()
                        progressBar.updateLayoutParams { width = targetWidth.coerceAtLeast(18) }
                    }
                    host.bindCategoryBadge(subtitleView, item.title)
                }
            }

            holder.itemView.setOnClickListener { onItemClick(item) }
            holder.itemView.setOnLongClickListener { onItemLongClick(item); true }
            // A focused card grows to 105% over 200 ms and shrinks back to full size when focus
            // leaves.
            holder.itemView.setOnFocusChangeListener { v, hasFocus ->
                v.animate()
                    .scaleX(if (hasFocus) 1.05f else 1f)
                    .scaleY(if (hasFocus) 1.05f else 1f)
                    .setDuration(200)
                    .start()
            }
        }

        override fun getItemCount(): Int = items.size
    }
