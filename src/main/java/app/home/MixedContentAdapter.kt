/*
 * Fills cards on the favourites screen from a mixed list of movies, series and channels. Each bind
 * hides the rating, quality badge, extra text and container, and restores crop scaling. The
 * matching branch then loads artwork through Coil and shows only what applies. Channels switch to
 * fit-center logos with padding. They can also show a colored container from the fragment's health
 * checker when M3U mode and pro status both hold. The long press reaches ItemActionListener's
 * favourites branch.
 */
package app.home

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.data.store.PreferencesStore
import app.billing2.BillingManager
import app.player.FocusScaleListener
import app.player.ItemClickListener
import app.vellavia.VellaViaChecker
import coil.Coil
import coil.request.ImageRequest
import com.telnenex.lit_iptv.R
import com.telnenex.lit_iptv.data.model.Channel
import com.telnenex.lit_iptv.data.model.Movie
import com.telnenex.lit_iptv.data.model.Series

class MixedContentAdapter(
    private val fragment: FavouritesFragment, 
    private val items: List<Any>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only returns WideCardViewHolder.
        val holder = holder as WideCardViewHolder
        val item = items[position]
        val rating = holder.rating
        // Resetting visibility first matters because holders are recycled. Without it, a series
        // rating shown earlier would remain on a channel card that reuses the holder.
        rating.setVisibility(View.GONE)
        val quality = holder.qualityBadge
        quality.setVisibility(View.GONE)
        holder.extra.setVisibility(View.GONE)
        val healthBar = holder.container
        healthBar.setVisibility(View.GONE)
        val title = holder.title
        val poster = holder.poster
        // A channel's logo fitting is undone, so posters fill the card again.
        poster.setScaleType(ImageView.ScaleType.CENTER_CROP)
        poster.setPadding(0, 0, 0, 0)

        when (item) {
            is Movie -> {
                title.setText(item.name)
                val url = item.streamIcon
                val loader = Coil.imageLoader(poster.context)
                val request = ImageRequest.Builder(poster.context).data(url).target(poster)
                request.crossfade(true)
                request.placeholder(R.color.bg_card)
                loader.enqueue(request.build())
                val ratingText = item.rating
                // The same rating rule applies: null, "" and "0" stay hidden, while "8.1" shows as
                // "★ 8.1".
                if (ratingText != null && ratingText.length != 0 && item.rating != "0") {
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
                if (ratingText != null && ratingText.length != 0 && item.rating != "0") {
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
                // Channel logos are fitted inside the card rather than cropped. fragment.dpToPx(8)
                // supplies the padding on each side.
                poster.setScaleType(ImageView.ScaleType.FIT_CENTER)
                poster.setPadding(
                    fragment.dpToPx(8),
                    fragment.dpToPx(8),
                    fragment.dpToPx(8),
                    fragment.dpToPx(8)
                )
                fragment.applyQualityBadge(quality, item.name)
                
                if (fragment.preferences.isM3uMode() && 
                    fragment.subscriptionManager.isPro()
                ) {
                    val checker = fragment.healthChecker
                    val streamId = item.streamId
                    // The cache is read on every channel bind and looked up by streamId. For
                    // example, an entry checked 25 hours ago is 90,000,000 ms old, past
                    // 86,400,000, so it is dropped and the container stays hidden.
                    var entry = checker.loadCache()[streamId]
                    // Entries older than a day are ignored.
                    if (entry != null && System.currentTimeMillis() - entry.checkedAt >= 86400000L) {
                        entry = null
                    }
                    if (entry != null) {
                        // Only ordinals 1 to 4 give a non-zero ARGB color, and 2 and 4 share one.
                        // Anything else leaves the container hidden.
                        val color = when (entry.status.ordinal) {
                            1 -> 0xFF4CAF50.toInt()
                            2 -> 0xFFF44336.toInt()
                            3 -> 0xFFFF9800.toInt()
                            4 -> 0xFFF44336.toInt()
                            else -> 0
                        }
                        if (color != 0) {
                            val background = healthBar.background
                            // Mutating first keeps the color change on this card's drawable rather
                            // than on shared state. A background that is not a GradientDrawable
                            // gets no color, but the container is still shown.
                            val mutated = background?.mutate()
                            val drawable = if (mutated is GradientDrawable) mutated else null
                            drawable?.setColor(color)
                            healthBar.setVisibility(View.VISIBLE)
                        }
                    }
                }
            }
        }

        holder.itemView.setOnClickListener(ItemClickListener(fragment, item, 10))
        // Kind 3 falls into ItemActionListener's last branch, which casts the owner to
        // FavouritesFragment.
        holder.itemView.setOnLongClickListener(ItemActionListener(fragment, item, 3))
        holder.itemView.setOnFocusChangeListener(FocusScaleListener(11))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_card_poster, parent, false)
        return WideCardViewHolder(view)
    }
}
