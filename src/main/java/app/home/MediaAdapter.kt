/*
 * Shows a mixed list of Movie, Series and Channel objects as program cards in a RecyclerView.
 * onCreateViewHolder inflates the same card layout for every position. onBindViewHolder fills the
 * card's title, loads its poster through Coil and shows a star badge for rated movies and series.
 * Each bind also attaches a click listener built from this adapter and the item, plus a focus
 * listener.
 */
package app.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.data.store.ActionLambda
import app.player.FocusScaleListener
import app.player.ItemClickListener
import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest
import com.telnenex.lit_iptv.R
import com.telnenex.lit_iptv.data.model.Channel
import com.telnenex.lit_iptv.data.model.Movie
import com.telnenex.lit_iptv.data.model.Series

class MediaAdapter(
    val items: ArrayList<Any>,
    val listener: ActionLambda,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The count is read from items on each call, so it follows the list as it currently stands.
     */
    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only onCreateViewHolder creates holders, and it always builds ProgramCardViewHolder; any
        // other holder type would throw ClassCastException here.
        val holder = holder as ProgramCardViewHolder
        val item = items[position]
        val titleView = holder.title
        val posterView = holder.poster
        val ratingView = holder.rating
        // A recycled card starts with its rating hidden; only a rated movie or series shows it.
        ratingView.visibility = View.GONE

        when (item) {
            is Movie -> {
                titleView.text = item.name
                val url = item.streamIcon
                // Coil loads asynchronously into the card's ImageView, and the logo placeholder
                // shows until the movie's streamIcon image arrives.
                val loader = Coil.imageLoader(posterView.context)
                val request = ImageRequest.Builder(posterView.context)
                    .data(url)
                    .target(posterView)
                    .crossfade(true)
                    .placeholder(R.drawable.lit_tv_logo)
                    .build()
                loader.enqueue(request)
                val rating = item.rating
                // The badge needs a non-empty rating other than the literal "0". A rating of "7.5"
                // shows "★ 7.5", while null, "" or "0" leave the badge hidden by the reset above.
                if (rating != null && rating.isNotEmpty() && item.rating != "0") {
                    ratingView.text = "★ ${item.rating}"
                    ratingView.visibility = View.VISIBLE
                }
            }
            is Series -> {
                titleView.text = item.name
                val url = item.cover
                val loader = Coil.imageLoader(posterView.context)
                val request = ImageRequest.Builder(posterView.context)
                    .data(url)
                    .target(posterView)
                    .crossfade(true)
                    .placeholder(R.drawable.lit_tv_logo)
                    .build()
                loader.enqueue(request)
                val rating = item.rating
                if (rating != null && rating.isNotEmpty() && item.rating != "0") {
                    ratingView.text = "★ ${item.rating}"
                    ratingView.visibility = View.VISIBLE
                }
            }
            is Channel -> {
                // Channels carry no rating, so their badge stays hidden after the reset.
                titleView.text = item.name
                val url = item.streamIcon
                val loader = Coil.imageLoader(posterView.context)
                val request = ImageRequest.Builder(posterView.context)
                    .data(url)
                    .target(posterView)
                    .crossfade(true)
                    .placeholder(R.drawable.lit_tv_logo)
                    .build()
                loader.enqueue(request)
            }
        }

        // Both listeners are set on every bind, replacing those left over from the item the
        // recycled view showed before.
        holder.itemView.setOnClickListener(ItemClickListener(this, item, 11))
        holder.itemView.onFocusChangeListener = FocusScaleListener(12)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView attaches the card itself; parent is passed
        // only for its layout params.
        val view = inflater.inflate(R.layout.list_item_program_card, parent, false)
        return ProgramCardViewHolder(view)
    }
}
