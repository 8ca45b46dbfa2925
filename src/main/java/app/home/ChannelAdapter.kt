/*
 * Renders each channel as a grid cell and fills its programme rows from the fragment's loadedEpg
 * map, which EPG loaders fill in per stream id. A channel missing from the map shows the
 * watchProgress view. An empty list shows a no-info badge. A non-empty list shows the live
 * programme with its time range and progress, plus the next programme's start time. Clicks hand
 * the bound channel to the callback, and lookups by stream id let loaders redraw a single cell
 * with notifyItemChanged.
 */
package app.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.data.store.ActionLambda
import app.player.FocusScaleListener
import coil.load
import com.telnenex.lit_iptv.R
import com.telnenex.lit_iptv.data.model.Channel
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId

/**
 * Binds channels to grid cells and shows EPG state from fragment.loadedEpg. positionByStreamId is
 * built once from the initial list; if two channels share a stream id, the later index wins.
 */
class ChannelAdapter(
    private val fragment: LiveTvFragment,
    val channels: ArrayList<Channel>,
    val callback: ActionLambda
) : RecyclerView.Adapter<MediaViewHolder>() {

    // Index for O(1) lookup by stream_id (used by the EPG loader)
    val positionByStreamId: Map<Int, Int> =
        channels.withIndex().associate { (i, ch) -> ch.streamId to i }


    override fun getItemCount() = channels.size

    override fun onBindViewHolder(holder: MediaViewHolder, position: Int) {
        val ch = channels[position]

        holder.title.text = ch.name
        // takeIf turns an empty URL into null, so the run branch hides the poster for both null
        // and empty icons.
        ch.streamIcon?.takeIf { it.isNotEmpty() }?.let { url ->
            holder.poster.load(url) {
                crossfade(true)
                placeholder(R.color.bg_card)
            }
            holder.poster.visibility = View.VISIBLE
        } ?: run {
            holder.poster.visibility = View.GONE
        }

        // Listeners are set on every bind because RecyclerView reuses views; each lambda captures
        // the channel for this position.
        holder.itemView.setOnClickListener { callback.invoke(ch) }
        holder.itemView.setOnFocusChangeListener(FocusScaleListener(10))

        val epgList = fragment.loadedEpg[ch.streamId]

        // Each branch sets or clears the same group of fields so a reused holder does not keep
        // another channel's programme text.
        when {
            // EPG not loaded yet
            epgList == null -> {
                holder.watchProgress.visibility = View.VISIBLE
                holder.subtitle.visibility      = View.GONE
                holder.badge.text               = ""
                holder.rating.text              = ""
                holder.progress.progress        = 0
                holder.year.visibility          = View.GONE
                holder.genre.text               = ""
                holder.duration.text            = ""
            }

            // EPG loaded but empty
            epgList.isEmpty() -> {
                holder.watchProgress.visibility = View.GONE
                holder.subtitle.visibility      = View.VISIBLE
                holder.badge.text               = "No program info"
                holder.badge.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.nav_focused_text))
                holder.rating.text              = ""
                holder.progress.progress        = 0
                holder.year.visibility          = View.GONE
                holder.genre.text               = ""
                holder.duration.text            = ""
            }

            else -> {
                holder.watchProgress.visibility = View.GONE
                // This is in seconds since the epoch, the same unit as the start and end values
                // compared below and passed to formatTime.
                val now = System.currentTimeMillis() / 1000

                // Live program = flagged live, else start <= now < end
                val live = epgList.firstOrNull { it.isLive() }
                    ?: epgList.firstOrNull { now >= it.start && now < it.end }

                // Next = just after currently live (or after now if nothing live)
                val next = if (live != null)
                    // firstOrNull takes the first match in list order, so a programme starting
                    // exactly when the live one ends, such as both at 20:00, counts as next.
                    epgList.firstOrNull { it.start >= live.end }
                else
                    epgList.firstOrNull { it.start > now }

                if (live != null) {
                    holder.subtitle.visibility = View.VISIBLE
                    holder.badge.text          = live.title
                    holder.badge.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.accent_red))
                    // Show start–end time range
                    val startTime = formatTime(live.start)
                    val endTime   = formatTime(live.end)
                    holder.rating.text = "$startTime–$endTime"
                    // Progress is scaled by 1000 and truncated, so 0.2537 becomes 253.
                    holder.progress.progress = (live.progress * 1000).toInt()
                } else {
                    holder.subtitle.visibility = View.VISIBLE
                    holder.badge.text          = "No current program"
                    holder.badge.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.nav_focused_text))
                    holder.rating.text         = ""
                    holder.progress.progress   = 0
                }

                if (next != null) {
                    holder.year.visibility = View.VISIBLE
                    holder.genre.text      = next.title
                    holder.duration.text   = formatTime(next.start)
                } else {
                    holder.year.visibility  = View.GONE
                    holder.genre.text       = ""
                    holder.duration.text    = ""
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_movie_grid, parent, false)
        return MediaViewHolder(view)
    }


    private companion object {
        fun formatTime(epoch: Long): String {
            // A zero value renders blank instead of an epoch-start time, so the range can read
            // "–21:30".
            if (epoch == 0L) return ""
            val time = Instant.ofEpochSecond(epoch)
                .atZone(ZoneId.systemDefault())
                .toLocalTime()
            // The hour uses the 24-hour clock in the device's time zone without padding, for
            // example 9:05 or 21:30.
            return "%d:%02d".format(time.hour, time.minute)
        }
    }
}
