/*
 * Fills poster cards from a mixed list of movies, series and channels, choosing a branch by each
 * item's runtime type. Every bind first hides the rating, quality badge and container. The
 * matching branch then loads artwork through Coil and shows again only what applies to that item.
 * The owning fragment sets the quality badge. Channels can also show a colored container, but only
 * when the fragment is in M3U mode with a pro entitlement and a recent health-cache entry exists.
 */
package app.home

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.data.store.ActionLambda
import app.player.FocusScaleListener
import app.player.ItemClickListener
import coil.Coil
import coil.request.ImageRequest
import com.telnenex.lit_iptv.R
import com.telnenex.lit_iptv.data.model.Channel
import com.telnenex.lit_iptv.data.model.Movie
import com.telnenex.lit_iptv.data.model.Series

/**
 * Binds the list fragment's movies, series and channels into poster cards.
 */
class ContentGridAdapter(
    private val fragment: BaseListFragment,
    private val items: List<Any>, 
    val listener: ActionLambda
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only returns CardViewHolder.
        val holder = holder as CardViewHolder
        val item = items[position]
        val rating = holder.rating
        // Holders are recycled, so anything an earlier item made visible must be hidden first.
        // Without this, a movie's rating would linger on a reused channel card.
        rating.setVisibility(View.GONE)
        val quality = holder.qualityBadge
        quality.setVisibility(View.GONE)
        val healthBar = holder.container
        healthBar.setVisibility(View.GONE)
        val title = holder.title
        val poster = holder.poster

        when (item) {
            is Movie -> {
                title.setText(item.name)
                val url = item.streamIcon
                val loader = Coil.imageLoader(poster.context)
                // Coil loads the image into poster asynchronously, and the placeholder color fills
                // the poster until the image arrives.
                val request = ImageRequest.Builder(poster.context).data(url).target(poster)
                request.crossfade(true)
                request.placeholder(R.color.bg_card)
                loader.enqueue(request.build())
                val ratingText = item.rating
                // A rating shows only when it is non-null, non-empty and not exactly "0". For
                // example, "7.5" becomes "★ 7.5", while "0.0" still shows because only the literal
                // "0" is filtered out.
                if (ratingText != null && ratingText.length != 0 && !item.rating.equals("0")) {
                    rating.setText("★ ${item.rating}")
                    rating.setVisibility(View.VISIBLE)
                }
                fragment.applyQualityBadge(quality, item.name)
            }
            is Series -> {
                title.setText(item.name)
                val url = item.cover
                val loader = Coil.imageLoader(poster.context)
                val request = ImageRequest.Builder(poster.context).data(url).target(poster)
                request.crossfade(true)
                request.placeholder(R.color.bg_card)
                loader.enqueue(request.build())
                val ratingText = item.rating
                if (ratingText != null && ratingText.length != 0 && !item.rating.equals("0")) {
                    rating.setText("★ ${item.rating}")
                    rating.setVisibility(View.VISIBLE)
                }
                fragment.applyQualityBadge(quality, item.name)
            }
            is Channel -> {
                title.setText(item.name)
                val url = item.streamIcon
                val loader = Coil.imageLoader(poster.context)
                val request = ImageRequest.Builder(poster.context).data(url).target(poster)
                request.crossfade(true)
                request.placeholder(R.color.bg_card)
                loader.enqueue(request.build())
                fragment.applyQualityBadge(quality, item.name)
                
                // Both conditions must hold; otherwise the container stays hidden from the reset
                // above.
                if (fragment.preferences.isM3uMode() && fragment.entitlement.isPro()) {
                    val healthStore = fragment.healthStore
                    val streamId = item.streamId
                    // The cache is read on every channel bind and looked up by streamId. A missing
                    // id leaves entry null, so nothing is shown.
                    var entry = healthStore.loadCache()[streamId]
                    // Entries older than a day are ignored.
                    if (entry != null && System.currentTimeMillis() - entry.checkedAt >= 86400000L) {
                        entry = null
                    }
                    if (entry != null) {
                        // Only status ordinals 1 to 4 map to ARGB colors, and 2 and 4 share one.
                        // Any other ordinal yields 0, which keeps the container hidden.
                        val color = when (entry.status.ordinal) {
                            1 -> 0xFF4CAF50.toInt()
                            2 -> 0xFFF44336.toInt()
                            3 -> 0xFFFF9800.toInt()
                            4 -> 0xFFF44336.toInt()
                            else -> 0
                        }
                        if (color != 0) {
                            val background = healthBar.background
                            // Calling mutate gives this card's drawable its own color instead of
                            // changing state shared with other cards. If the background is not a
                            // GradientDrawable, no color is set, but the container still becomes
                            // visible.
                            val mutated = background?.mutate()
                            val drawable = if (mutated is GradientDrawable) mutated else null
                            drawable?.setColor(color)
                            healthBar.setVisibility(View.VISIBLE)
                        }
                    }
                }
            }
        }

        // The click listener receives the adapter, not the fragment. The long press uses kind 0,
        // which requires a BaseListFragment owner.
        holder.itemView.setOnClickListener(ItemClickListener(this, item, 5))
        holder.itemView.setOnLongClickListener(ItemActionListener(fragment, item, 0))
        holder.itemView.setOnFocusChangeListener(FocusScaleListener(7))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_card_poster, parent, false)
        return CardViewHolder(view)
    }
}
