package app.player

import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

/**
 * Tints a view with [color] while it has focus and light grey otherwise.
 * Mode 0 tints an ImageButton; any other mode tints the icon (child 0) and label (child 1) of a row.
 */
class FocusTintListener(val color: Int, val mode: Int) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        when (mode) {
            // Mode 0 uses a hard cast, so attaching it to anything but an ImageButton throws
            // ClassCastException on the first focus change.
            0 -> (view as ImageButton).setColorFilter(
                if (hasFocus) color else 0xFFCCCCCC.toInt(),
                PorterDuff.Mode.SRC_IN
            )
            else -> {
                // Other modes use safe casts, so a row with no children or children of other types
                // is skipped silently.
                val tint = if (hasFocus) color else 0xFFCCCCCC.toInt()
                (view as? android.view.ViewGroup)?.getChildAt(0)
                    ?.let { (it as? android.widget.ImageView)?.setColorFilter(tint, PorterDuff.Mode.SRC_IN) }
                (view as? android.view.ViewGroup)?.getChildAt(1)
                    ?.let { it as? TextView }?.setTextColor(tint)
            }
        }
    }
}
