/*
 * Binds Channel items into item_channel rows for HomeFragment. Coil loads each logo, and the
 * click, long-press and focus behaviour are handed to separate listener objects that receive this
 * adapter or the name view.
 */
package app.home

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.player.ItemClickListener
import coil.load
import com.telnenex.lit_iptv.R
import com.telnenex.lit_iptv.data.model.Channel

/** A Home channel row: logo and name; a click plays the channel, a long press opens its menu. */
class ChannelListAdapter(
    private val fragment: HomeFragment,
    private val items: List<Any>,
    onClick: (Channel) -> Unit,
    onLongClick: (Channel) -> Unit,
) : RecyclerView.Adapter<ChannelViewHolder>() {
    val clickHandler: (Channel) -> Unit = onClick
    val longClickHandler: ((Channel) -> Unit)? = onLongClick

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder =
        ChannelViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_channel, parent, false))

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        // Every item is cast to Channel, so a non-Channel entry in items throws ClassCastException
        // at bind time.
        val channel = items[position] as Channel
        holder.logo.load(channel.streamIcon) {
            placeholder(R.drawable.lit_tv_logo)
            // The placeholder and the error image are both the app logo, so a null, slow or
            // failing icon URL still shows a logo.
            error(R.drawable.lit_tv_logo)
        }
        holder.nameView.text = channel.name
        // A num of 0 or less leaves the detail text blank; for example, num 5 shows "#5".
        holder.detailView.text = if (channel.num > 0) "#${channel.num}" else ""
        holder.itemView.setOnClickListener(ItemClickListener(this, channel, 7))
        holder.itemView.setOnLongClickListener(ItemActionListener(this, channel, 2))
        holder.itemView.setOnFocusChangeListener(ScaleOnFocusListener(holder.nameView, 1))
    }

    override fun getItemCount(): Int = items.size
}
