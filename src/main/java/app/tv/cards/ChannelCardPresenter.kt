/*
 * Leanback presenter that builds focusable ImageCardView channel cards, sized from dimension
 * resources, and fills them with a channel's name and icon. onCreateViewHolder sizes the image
 * area once per card. onBindViewHolder loads the icon asynchronously through Coil's shared loader.
 * onUnbindViewHolder clears the image so a recycled card does not show the previous channel.
 */
package app.tv.cards

import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.leanback.widget.ImageCardView
import androidx.leanback.widget.Presenter
import app.player.FocusScaleListener
import coil.Coil
import coil.request.ImageRequest
import com.telnenex.lit_iptv.data.model.Channel

/**
 * Presenter for channel cards with centered channel icons.
 */
class ChannelCardPresenter : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        val card = ImageCardView(parent.context).apply {
            isFocusable = true
            isFocusableInTouchMode = true

            val widthPx = parent.resources.getDimensionPixelSize(com.telnenex.lit_iptv.R.dimen.channel_card_width)
            val heightPx = parent.resources.getDimensionPixelSize(com.telnenex.lit_iptv.R.dimen.channel_card_height)
            // Overwrites the size on the image view's existing layout params, so every card's icon
            // area has the same pixel size whatever the source image is.
            mainImageView.layoutParams = mainImageView.layoutParams.apply {
                this.width = widthPx
                this.height = heightPx
            }

            // FIT_CENTER scales the whole icon to fit inside that area without cropping and keeps
            // its aspect ratio.
            mainImageView?.scaleType = ImageView.ScaleType.FIT_CENTER

            setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    com.telnenex.lit_iptv.R.color.surface
                )
            )

            onFocusChangeListener = FocusScaleListener(2)
        }
        return Presenter.ViewHolder(card)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any?) {
        val card = viewHolder.view as ImageCardView

        // Items that are not a Channel leave the card's previous text and image unchanged.
        when (item) {
            is Channel -> {
                card.titleText = item.name
                card.contentText = ""
                val view = card.mainImageView ?: return
                val loader = Coil.imageLoader(view.context)
                val request = ImageRequest.Builder(view.context)
                    .data(item.streamIcon)
                    .target(view)
                    .apply {
                        crossfade(true)
                        // The bg_card colour fills the image while the icon loads and also when
                        // loading fails.
                        placeholder(com.telnenex.lit_iptv.R.color.bg_card)
                        error(com.telnenex.lit_iptv.R.color.bg_card)
                    }
                    .build()
                loader.enqueue(request)
            }
        }
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {
        val card = viewHolder.view as ImageCardView
        card.setMainImage(null)
    }
}
