/*
 * Caches the poster, title and rating views of one inflated program card, so binding doesn't have
 * to look them up again.
 */
package app.home

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telnenex.lit_iptv.R

class ProgramCardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val poster: ImageView = view.findViewById(R.id.image_program_icon)
    val title: TextView = view.findViewById(R.id.text_program_title)
    val rating: TextView = view.findViewById(R.id.rating_badge)
}
