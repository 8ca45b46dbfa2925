/*
 * Gives focus feedback on TV views, with kind choosing the style: a scale animation, an
 * ImageCardView info-area color, a background color or drawable, or a mix. Gaining focus sets the
 * focused look and losing it restores scale 1.0 or the normal color, so the view must receive both
 * events to return to its normal look.
 */
package app.player;

import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.ImageCardView;

import com.telnenex.lit_iptv.R;

public final class FocusScaleListener implements View.OnFocusChangeListener {
    /**
     * Selects the style; negative values and values above 12 fall to the default drawable swap.
     */
    public final int kind;

    public FocusScaleListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        float targetScale;

        switch (this.kind) {
            case 0:
                targetScale = hasFocus ? 1.02F : 1.0F;
                // Scaling is drawn around the view's pivot, the center by default, and does not
                // change layout, so neighbours stay put and the view can overlap them. Example: a
                // 200-pixel card at 1.02 draws about 204 pixels wide.
                view.animate().scaleX(targetScale).scaleY(targetScale).setDuration(100L).start();
                return;
            case 1:
                targetScale = hasFocus ? 1.08F : 1.0F;
                view.animate().scaleX(targetScale).scaleY(targetScale).setDuration(150L).start();

                // The cast requires an ImageCardView; any other view throws ClassCastException
                // after the animation has already started.
                ImageCardView row = (ImageCardView) view;
                if (hasFocus) {
                    // The info area color changes at once while the scale animates over 150 ms.
                    row.setInfoAreaBackgroundColor(ContextCompat.getColor(row.getContext(), R.color.card_info_focused));
                } else {
                    row.setInfoAreaBackgroundColor(ContextCompat.getColor(row.getContext(), R.color.surface));
                }
                return;
            case 2:
                targetScale = hasFocus ? 1.08F : 1.0F;
                view.animate().scaleX(targetScale).scaleY(targetScale).setDuration(150L).start();

                ImageCardView folderRow = (ImageCardView) view;
                if (hasFocus) {
                    folderRow.setInfoAreaBackgroundColor(ContextCompat.getColor(folderRow.getContext(), R.color.card_info_focused));
                } else {
                    folderRow.setInfoAreaBackgroundColor(ContextCompat.getColor(folderRow.getContext(), R.color.surface));
                }
                return;
            case 3:
                // The background color switches instantly, before the 100 ms scale animation
                // begins.
                view.setBackgroundColor(ContextCompat.getColor(view.getContext(), hasFocus ? R.color.bg_card : R.color.surface));
                targetScale = hasFocus ? 1.02F : 1.0F;
                view.animate().scaleX(targetScale).scaleY(targetScale).setDuration(100L).start();
                return;
            case 4:
                // Same pattern as the other kinds, with 1.06 over 120 ms.
                if (hasFocus) {
                    view.animate().scaleX(1.06F).scaleY(1.06F).setDuration(120L).start();
                } else {
                    view.animate().scaleX(1.0F).scaleY(1.0F).setDuration(120L).start();
                }
                return;
            case 5:
                // Kinds 5 and 6 use the largest growth, 1.1 over 150 ms; a 200-pixel view grows to
                // 220 pixels.
                targetScale = hasFocus ? 1.1F : 1.0F;
                view.animate().scaleX(targetScale).scaleY(targetScale).setDuration(150L).start();
                return;
            case 6:
                targetScale = hasFocus ? 1.1F : 1.0F;
                view.animate().scaleX(targetScale).scaleY(targetScale).setDuration(150L).start();
                return;
            case 7:
                targetScale = hasFocus ? 1.08F : 1.0F;
                view.animate().scaleX(targetScale).scaleY(targetScale).setDuration(150L).start();
                return;
            case 8:
                targetScale = hasFocus ? 1.08F : 1.0F;
                view.animate().scaleX(targetScale).scaleY(targetScale).setDuration(150L).start();
                return;
            case 9:
                targetScale = hasFocus ? 1.08F : 1.0F;
                view.animate().scaleX(targetScale).scaleY(targetScale).setDuration(150L).start();
                return;
            case 10:
                if (hasFocus) {
                    // Kind 10 and the default swap drawables without any scaling.
                    view.setBackgroundResource(R.drawable.bg_item_focused);
                } else {
                    view.setBackgroundResource(R.drawable.bg_item_normal);
                }
                return;
            case 11:
                targetScale = hasFocus ? 1.08F : 1.0F;
                view.animate().scaleX(targetScale).scaleY(targetScale).setDuration(150L).start();
                return;
            case 12:
                float itemScale = hasFocus ? 1.08F : 1.0F;
                view.animate().scaleX(itemScale).scaleY(itemScale).setDuration(150L).start();
                return;
            default:
                if (hasFocus) {
                    view.setBackgroundResource(R.drawable.bg_item_focused);
                } else {
                    view.setBackgroundResource(R.drawable.bg_item_normal);
                }
                return;
        }
    }
}
