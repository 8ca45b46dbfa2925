/*
 * Selects the tab at a fixed position when D-pad center or Enter goes down, consuming only that
 * event.
 */
package app.main.tasks;

import android.view.KeyEvent;
import android.view.View;

import com.telnenex.lit_iptv.ui.main.MainActivity;

public final class TabKeyListener implements View.OnKeyListener {
    public final MainActivity activity;
    public final int position;

    public TabKeyListener(MainActivity mainActivity, int position) {
        this.activity = mainActivity;
        this.position = position;
    }

    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Key-up of these keys and every other key return false, so the view's default handling
        // and focus navigation still run.
        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN || (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER)) {
            return false;
        }
        this.activity.selectTab(this.position);
        return true;
    }
}
