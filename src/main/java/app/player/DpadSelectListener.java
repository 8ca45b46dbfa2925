/*
 * Turns a D-pad center or Enter press on a view into a selection, by kind: an episode passed to an
 * EpisodeAdapter's callback, a profile chosen on ProfilePickerActivity, or a string passed to
 * UpgradeActivity.startPurchase. Returning true consumes the key-down event; anything else is left
 * to the view.
 */
package app.player;

import android.view.KeyEvent;
import android.view.View;

import com.telnenex.lit_iptv.data.model.Episode;
import com.telnenex.lit_iptv.data.model.UserProfile;
import com.telnenex.lit_iptv.ui.profile.ProfilePickerActivity;
import com.telnenex.lit_iptv.ui.upgrade.UpgradeActivity;

public final class DpadSelectListener implements View.OnKeyListener {
    public final int kind;
    public final Object target;
    /**
     * The item bound to the view; each kind casts it to the type its target method takes.
     */
    public final Object value;

    public DpadSelectListener(Object target, Object value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // Stays false unless the branch acts, so unhandled keys and key releases fall through to
        // default handling.
        boolean handled = false;

        switch (this.kind) {
            case 0:
                // Only ACTION_DOWN of DPAD_CENTER or ENTER acts, so one press fires
                // once. Every other key returns false and keeps its default handling, such as
                // moving focus.
                if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    ((EpisodeAdapter) target).callback.invoke((Episode) value);
                    handled = true;
                }
                return handled;
            case 1:
                if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    ((ProfilePickerActivity) target).chooseProfile((UserProfile) value);
                    handled = true;
                }
                return handled;
            // Every kind other than 0 and 1 lands here and expects an UpgradeActivity target with
            // a String value.
            default:
                if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    ((UpgradeActivity) target).startPurchase((String) value);
                    handled = true;
                }
                return handled;
        }
    }
}
