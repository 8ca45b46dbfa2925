/*
 * Routes a click on the tab at a fixed position to MainActivity.selectTab, the same call
 * TabKeyListener makes for D-pad center and Enter.
 */
package app.main.tasks;

import android.view.View;

import com.telnenex.lit_iptv.ui.main.MainActivity;

public final class TabClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int position;

    public TabClickListener(MainActivity mainActivity, int position) {
        this.activity = mainActivity;
        this.position = position;
    }

    public final void onClick(View view) {
        this.activity.selectTab(this.position);
    }
}
