/*
 * Reacts to focus changes on the tab at a fixed position. Gaining focus updates the activity's tab
 * highlight and grows the view to 106% over 120 ms; losing focus only shrinks the view back to
 * normal size.
 */
package app.main.tasks;

import android.view.View;

import com.telnenex.lit_iptv.ui.main.MainActivity;

public final class TabFocusListener implements View.OnFocusChangeListener {
    public final MainActivity activity;
    public final int position;

    public TabFocusListener(MainActivity mainActivity, int position) {
        this.activity = mainActivity;
        this.position = position;
    }

    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            this.activity.updateTabHighlight(this.position);
            view.animate().scaleX(1.06f).scaleY(1.06f).setDuration(120).start();
            return;
        }
        view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(120).start();
    }
}
