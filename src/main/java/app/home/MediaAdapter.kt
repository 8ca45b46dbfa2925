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

        // Items that are not a Movie, Series or Channel only get the click and focus listeners
        // below.
        when (item) {
            is Movie -> {
                val movie = item
                titleView.text = movie.name
                val url = movie.streamIcon
                val loader = Coil.imageLoader(posterView.context)
                // The logo shows until the poster loads, then the poster crossfades in.
                val request1 = ImageRequest.Builder(posterView.context)
                    .data(url)
                    .target(posterView)
                    .crossfade(true)
                    .placeholder(R.drawable.lit_tv_logo)
                    .build()
                loader.enqueue(request1)
                val rating = movie.rating
                // A rating of "0" is treated as no rating, so no badge is shown.
                if (rating != null && rating.isNotEmpty() && movie.rating != "0") {
                    ratingView.text = "★ ${movie.rating}"
                    ratingView.visibility = View.VISIBLE
                }
            }
            is Series -> {
                val series = item
                titleView.text = series.name
                val url = series.cover
                val loader = Coil.imageLoader(posterView.context)
                val request1 = ImageRequest.Builder(posterView.context)
                    .data(url)
                    .target(posterView)
                    .crossfade(true)
                    .placeholder(R.drawable.lit_tv_logo)
                    .build()
                loader.enqueue(request1)
                val rating = series.rating
                if (rating != null && rating.isNotEmpty() && series.rating != "0") {
                    ratingView.text = "★ ${series.rating}"
                    ratingView.visibility = View.VISIBLE
                }
            }
            is Channel -> {
                val channel = item
                titleView.text = channel.name
                val url = channel.streamIcon
                val loader = Coil.imageLoader(posterView.context)
                val request1 = ImageRequest.Builder(posterView.context)
                    .data(url)
                    .target(posterView)
                    .crossfade(true)
                    .placeholder(R.drawable.lit_tv_logo)
                    .build()
                loader.enqueue(request1)
            }
        }

        // Listeners are reassigned on every bind, so a recycled view never keeps the previous
        // item's click target.
        holder.itemView.setOnClickListener(ItemClickListener(this, item, 11))
        holder.itemView.onFocusChangeListener = FocusScaleListener(12)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView attaches the view itself; parent only
        // supplies layout params.
        val view = inflater.inflate(R.layout.list_item_program_card, parent, false)
        return ProgramCardViewHolder(view)
    }
}
