/*
 * Builds a full-screen loading view in code: a vertical column centred in a frame, holding a logo,
 * an indeterminate spinner and two text lines. titleText and subtitleText are assigned only in
 * onCreateView, so other code may change the status texts only after the view exists; reading them
 * earlier throws UninitializedPropertyAccessException.
 */
package app.tv.cards

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * Loading screen with logo, spinner and status texts.
 * Views are built programmatically inside a FrameLayout + LinearLayout.
 */
class LoadingFragment : Fragment() {

    lateinit var titleText: TextView
    lateinit var subtitleText: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Sizes are written in dp and converted to pixels with this factor, e.g. 48 dp at density
        // 2.0 gives 96 px.
        val density = resources.displayMetrics.density

        val root = FrameLayout(requireContext()).apply {
            setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    com.telnenex.lit_iptv.R.color.background
                )
            )
            layoutParams = android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        val card = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            // Full width, wrap-content height and Gravity.CENTER centre the column vertically in
            // the frame.
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
            )
            val pad = (48 * density).toInt()
            // Horizontal padding only, which keeps the text away from the screen edges.
            setPadding(pad, 0, pad, 0)
        }

        val logo = ImageView(requireContext()).apply {
            setImageResource(com.telnenex.lit_iptv.R.drawable.lit_logo_large)
            val size = (120 * density).toInt()
            layoutParams = LinearLayout.LayoutParams(size, size).apply {
                // Leaves 24 dp between the logo and the spinner below it.
                bottomMargin = (24 * density).toInt()
            }
            scaleType = ImageView.ScaleType.FIT_CENTER
        }

        val spinner = ProgressBar(requireContext()).apply {
            val pad = (48 * density).toInt()
            // The spinner is a 48 dp square; pad here is its size, not a padding.
            layoutParams = LinearLayout.LayoutParams(pad, pad)
            indeterminateTintList =
                ContextCompat.getColorStateList(
                    context,
                    com.telnenex.lit_iptv.R.color.accent
                )
        }

        val title = TextView(requireContext()).apply {
            text = "Loading..."
            setTextColor(
                ContextCompat.getColor(
                    context,
                    com.telnenex.lit_iptv.R.color.text_primary
                )
            )
            textSize = 18f
            gravity = Gravity.CENTER
            // Long status messages are limited to two lines.
            maxLines = 2
            val pad = (16 * density).toInt()
            // A top padding of 24 dp separates the title from the spinner; the subtitle below uses
            // 8 dp.
            setPadding(pad, (24 * density).toInt(), pad, 0)
        }.also { titleText = it }

        val subtitle = TextView(requireContext()).apply {
            text = "Connecting to server..."
            setTextColor(
                ContextCompat.getColor(
                    context,
                    com.telnenex.lit_iptv.R.color.text_hint
                )
            )
            textSize = 13f
            gravity = Gravity.CENTER
            maxLines = 2
            val pad = (16 * density).toInt()
            setPadding(pad, (8 * density).toInt(), pad, 0)
        }.also { subtitleText = it }

        // Children are added in display order: logo, spinner, title, subtitle.
        card.addView(logo)
        card.addView(spinner)
        card.addView(title)
        card.addView(subtitle)

        root.addView(card)

        return root
    }
}
