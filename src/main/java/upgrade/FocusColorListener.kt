package upgrade

import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import com.telnenex.lit_iptv.R

/**
 * Only mode 0 does anything. Its target must be a Button, or the first focus change
 * throws.
 */
class FocusColorListener(
    private val target: Any,
    private val mode: Int,
) : View.OnFocusChangeListener {

    override fun onFocusChange(focusedView: View?, hasFocus: Boolean) {
        when (mode) {
            0 -> {
                val view = focusedView as Button
                val button = target as Button
                // Color resource ids for the focused and unfocused text
                view.setTextColor(
                    if (hasFocus) {
                        ContextCompat.getColor(
                            button.context,
                            R.color.accent
                        )
                    } else {
                        ContextCompat.getColor(
                            button.context,
                            R.color.text_hint
                        )
                    }
                )
            }
        }
    }
}
