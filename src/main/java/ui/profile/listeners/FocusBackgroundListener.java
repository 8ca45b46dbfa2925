/*
 * Zooms a focused view by 10% over 150 ms and swaps a separate label's background between a
 * selected and a default drawable, reverting both when focus leaves.
 */
package ui.profile.listeners;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.telnenex.lit_iptv.ui.profile.ProfilePickerActivity;

public final class FocusBackgroundListener implements View.OnFocusChangeListener {
    /**
     * This is the label whose background changes; it need not be the view that receives focus.
     */
    public final TextView label;
    public final GradientDrawable selectedBackground;
    public final GradientDrawable defaultBackground;

    public FocusBackgroundListener(TextView textView, GradientDrawable selectedBackground, GradientDrawable defaultBackground) {
        this.label = textView;
        this.selectedBackground = selectedBackground;
        this.defaultBackground = defaultBackground;
    }

    public final void onFocusChange(View view, boolean hasFocus) {
        float scale = hasFocus ? 1.1f : 1.0f;
        view.animate().scaleX(scale).scaleY(scale).setDuration(150).start();
        if (hasFocus) {
            this.label.setBackground(this.selectedBackground);
        } else {
            this.label.setBackground(this.defaultBackground);
        }
    }
}
