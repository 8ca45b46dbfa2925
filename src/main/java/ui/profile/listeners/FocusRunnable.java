/*
 * Restores focus inside a LinearLayout: kind 0 focuses its first child, and any other kind focuses
 * the first child marked selected. When the layout has no matching child, including when it is
 * empty, nothing happens.
 */
package ui.profile.listeners;

import android.view.View;
import android.widget.LinearLayout;

import com.telnenex.lit_iptv.ui.profile.ProfilePickerActivity;

public final class FocusRunnable implements Runnable {
    public final int kind;
    public final LinearLayout layout;

    public FocusRunnable(LinearLayout linearLayout, int kind) {
        this.kind = kind;
        this.layout = linearLayout;
    }

    public final void run() {
        View childAt;
        int kind = this.kind;
        LinearLayout linearLayout = this.layout;
        switch (kind) {
            case 0:
                View firstChild = linearLayout.getChildAt(0);
                if (firstChild != null) {
                    firstChild.requestFocus();
                    return;
                }
                return;
            default:
                // Scans from index 0 upward and stops at the first selected child; with selected
                // children at indexes 1 and 2, the one at 1 gets focus. With none selected, the
                // loop reaches childCount and returns.
                int childCount = linearLayout.getChildCount();
                int index = 0;
                while (true) {
                    if (index >= childCount) {
                        return;
                    }
                    childAt = linearLayout.getChildAt(index);
                    if (childAt.isSelected()) {
                        break;
                    }
                    index++;
                }
                childAt.requestFocus();
                return;
        }
    }
}
