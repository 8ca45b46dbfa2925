/*
 * Holds the logo, name and detail views of one channel row, looked up once when the holder is
 * created so each bind can reuse them.
 */
package app.home

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telnenex.lit_iptv.R

class ChannelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val logo: ImageView = itemView.findViewById(R.id.channelLogo)
        val nameView: TextView = itemView.findViewById(R.id.channelName)
        val detailView: TextView = itemView.findViewById(R.id.channelDetail)
    }
