/*
 * Leanback presenter shared by movie, series and watch-history rows. It creates focusable
 * ImageCardView cards sized to the poster dimensions and binds each item type's title, caption and
 * image URL. Images load asynchronously through Coil's shared loader, and unbinding clears the
 * main image so a recycled card does not briefly show the previous poster.
 */
package app.tv.cards

import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.leanback.widget.ImageCardView
import androidx.leanback.widget.Presenter
import app.player.FocusScaleListener
import coil.Coil
import coil.request.ImageRequest
import com.telnenex.lit_iptv.data.model.Movie
import com.telnenex.lit_iptv.data.model.Series
import com.telnenex.lit_iptv.data.model.WatchHistoryEntry

/**
 * Presenter for movie, series and watch-history poster cards.
 * Uses [ImageCardView] with the poster dimensions from resources.
 */
class PosterCardPresenter : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        val card = ImageCardView(parent.context).apply {
            isFocusable = true
            isFocusableInTouchMode = true

            val widthPx = parent.resources.getDimensionPixelSize(
                com.telnenex.lit_iptv.R.dimen.poster_width
            )
            val heightPx = parent.resources.getDimensionPixelSize(
                com.telnenex.lit_iptv.R.dimen.poster_height
            )
            // Overwrites the image view's existing layout params so every poster occupies the same
            // pixel area taken from resources.
            mainImageView.layoutParams = mainImageView.layoutParams.apply {
                width = widthPx
                height = heightPx
            }

            setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    com.telnenex.lit_iptv.R.color.surface
                )
            )

            onFocusChangeListener = FocusScaleListener(1)
        }
        return Presenter.ViewHolder(card)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any?) {
        val card = viewHolder.view as ImageCardView

        // Other item types are ignored, leaving the card's previous contents in place.
        when (item) {
            is Movie -> {
                card.titleText = item.name
                // A null rating gives an empty caption; a rating "7.5" gives "★ 7.5".
                card.contentText = item.rating?.let { "★ $it" } ?: ""
                loadCardImage(card, item.streamIcon)
            }

            is Series -> {
                card.titleText = item.name
                card.contentText = item.rating?.let { "★ $it" } ?: ""
                // Series use cover rather than streamIcon as their image.
                loadCardImage(card, item.cover)
            }

            is WatchHistoryEntry -> {
                card.titleText = item.title
                // Progress is treated as a fraction and truncated to a whole percent, e.g. 0.456
                // shows "45%".
                card.contentText = "${(item.progress * 100).toInt()}%"
                loadCardImage(card, item.posterUrl)
            }
        }
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {
        val card = viewHolder.view as ImageCardView
        setCardImage(card)
    }

    /**
     * Loads [url] into the card's main image with crossfade and a placeholder.
     */
    private fun loadCardImage(card: ImageCardView, url: String?) {
        // If the card has no main image view, nothing is loaded.
        val view = card.mainImageView ?: return
        val loader = Coil.imageLoader(view.context)
        val request = ImageRequest.Builder(view.context)
            .data(url)
            .target(view)
            .apply {
                crossfade(true)
                // The bg_card colour fills the image while the request runs and replaces it if the
                // request fails.
                placeholder(com.telnenex.lit_iptv.R.color.bg_card)
                error(com.telnenex.lit_iptv.R.color.bg_card)
            }
            .build()
        loader.enqueue(request)
    }

    private fun setCardImage(card: ImageCardView) {
        card.setMainImage(null)
    }
}
