package upgrade

import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat

/**
 * The type of target depends on mode: a Button for 0, a ColorTarget for 1, otherwise a
 * ToggleTarget. A mismatch throws on the first focus change.
 */
class FocusColorListener(
    private val target: Any,
    private val mode: Int,
) : View.OnFocusChangeListener {

    override fun onFocusChange(p1: View?, p2: Boolean) {
        when (mode) {
            0 -> {
                val view = p1 as Button
                val dialog = target as Button
                // Color resource ids for the focused and unfocused text
                view.setTextColor(
                    if (p2) {
                        ContextCompat.getColor(
                            dialog.context,
                            2131099673
                        )
                    } else {
                        ContextCompat.getColor(
                            dialog.context,
                            2131100517
                        )
                    }
                )
            }
        }
    }
}
