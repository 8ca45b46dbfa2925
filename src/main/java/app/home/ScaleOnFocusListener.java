package app.home;

import android.view.View;
import android.widget.TextView;

/**
 * Focus listener that animates a view's scale over 100 ms, up to 105% or back to 100%. Both kind
 * branches reach the same target by different code, so kind does not change the outcome.
 */
public final class ScaleOnFocusListener implements View.OnFocusChangeListener {
    public final int kind;
    /**
     * Only read for its selected state. The view that gets scaled is the one passed to
     * onFocusChange.
     */
    public final TextView label;

    public ScaleOnFocusListener(TextView textView, int kind) {
        this.kind = kind;
        this.label = textView;
    }

    // Focused views grow slightly unless the label is already selected
    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (this.kind) {
            case 0:
                if (hasFocus && !this.label.isSelected()) {
                    v.animate().scaleX(1.05F).scaleY(1.05F).setDuration(100L).start();
                } else {
                    v.animate().scaleX(1.0F).scaleY(1.0F).setDuration(100L).start();
                }
                return;
            default:
                {
                    float scale;
                    if (hasFocus && !this.label.isSelected()) {
                        scale = 1.05F;
                    } else {
                        scale = 1.0F;
                    }
                    v.animate().scaleX(scale).scaleY(scale).setDuration(100L).start();
                    return;
                }
        }
    }
}
