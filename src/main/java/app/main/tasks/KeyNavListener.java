/*
 * Handles D-pad and Enter key presses for three screens, chosen by kind when the listener is
 * built, with target holding the object each branch casts to. Kind 0 expects a MainActivity and
 * opens the profile picker for a result. Kind 1 expects a ProfilePickerActivity and opens its
 * add-profile dialog. Any other kind expects a BaseListFragment and moves focus into its list.
 * Each branch returns true only when it acted, so other keys fall through to default handling.
 */
package app.main.tasks;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.home.BaseListFragment;

import com.telnenex.lit_iptv.R;
import com.telnenex.lit_iptv.ui.main.MainActivity;
import com.telnenex.lit_iptv.ui.profile.ProfilePickerActivity;

public final class KeyNavListener implements View.OnKeyListener {
    /**
     * Selects the branch in onKey; target must have the type that branch casts to, or the first
     * matching key press throws a ClassCastException.
     */
    public final int kind;
    public final Object target;

    public KeyNavListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (this.kind) {
            case 0: {
                if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    ComponentActivity activity = (MainActivity) target;
                    // Request code 2001 identifies this launch when the picker's result comes back
                    // to the activity.
                    activity.startActivityForResult(new Intent(activity, ProfilePickerActivity.class), 2001);
                } else {
                    handled = false;
                }
                return handled;
            }
            case 1: {
                if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    ((ProfilePickerActivity) target).showAddProfileDialog();
                } else {
                    handled = false;
                }
                return handled;
            }
            default:
                // Moving down hands focus to the first item of the fragment's list.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    View root = ((BaseListFragment) target).getView();
                    View firstChild = null;
                    ViewGroup list;
                    if (root != null) {
                        list = (RecyclerView) root.findViewById(R.id.rv_register_list);
                    } else {
                        list = null;
                    }
                    if (list != null) {
                        firstChild = list.getChildAt(0);
                    }
                    // The event is not consumed when the fragment has no view, the list is absent,
                    // or it has no laid-out children yet.
                    if (firstChild != null) {
                        firstChild.requestFocus();
                        return handled;
                    }
                }
                return false;
        }
    }
}
