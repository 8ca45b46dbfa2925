/*
 * Routes a view click to one of several screen actions, chosen by an integer kind, with target
 * holding the object that branch acts on. Each branch casts target to the type it expects, so the
 * kind given to the constructor must match the target's type or the click throws
 * ClassCastException. The branches dismiss a dialog, open the profile picker for a result, start a
 * content refresh, switch the live TV layout, open the upgrade screen, start voice search, or run
 * a stored Function0.
 */
package app.player;

import app.home.FavouritesFragment;
import app.home.HomeFragment;
import app.home.LiveTvFragment;
import app.home.SearchFragment;
import app.home.RefreshMainActivity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telnenex.lit_iptv.R;
import com.telnenex.lit_iptv.ui.main.MainActivity;
import com.telnenex.lit_iptv.ui.profile.ProfilePickerActivity;
import com.telnenex.lit_iptv.ui.upgrade.UpgradeActivity;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class ActionClick implements View.OnClickListener {
    /**
     * Picks the branch in onClick; kinds outside 0 to 8 do nothing.
     */
    public final int kind;
    /**
     * The object the chosen branch casts and acts on; it is set once in the constructor.
     */
    public final Object target;

    public ActionClick(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                {
                    ((Dialog) target).dismiss();
                    return;
                }
            case 1:
                {
                    ComponentActivity activity = (MainActivity) target;
                    // Request code 2001 identifies this result when the picker finishes and
                    // MainActivity receives it.
                    activity.startActivityForResult(new Intent(activity, ProfilePickerActivity.class), 2001);
                    return;
                }
            case 2:
                {
                    ((ProfilePickerActivity) target).showAddProfileDialog();
                    return;
                }
            case 3:
                {
                    HomeFragment fragment = (HomeFragment) target;
                    // The event is logged before the context check, so it is recorded even when
                    // the fragment is detached and nothing else happens.
                    fragment.getAnalyticsLogger().getAnalytics().logEvent("content_refresh", null);
                    Context context = fragment.getContext();
                    if (context != null) {
                        Toast.makeText(context, "Refreshing everything...", Toast.LENGTH_SHORT).show();
                        // The refresh runs in the fragment's lifecycle scope, so it is cancelled
                        // when that lifecycle is destroyed.
                        BuildersKt.launch(
                                LifecycleOwnerKt.getLifecycleScope(fragment),
                                EmptyCoroutineContext.INSTANCE,
                                CoroutineStart.DEFAULT,
                                new RefreshMainActivity(fragment, null)
                        );
                    }
                    return;
                }
            case 4:
                {
                    LiveTvFragment liveTv = (LiveTvFragment) target;
                    // Flips the flag first, and the rest of the branch reads the new value.
                    // Example: false becomes true, the button reads "Grid" and setupList runs; a
                    // second press gives false, "Guide", and the list branch below.
                    liveTv.hasLoaded ^= true;
                    View root = liveTv.getView();
                    if (root != null) {
                        TextView toggleButton = root.findViewById(R.id.btn_view_toggle);
                        if (toggleButton != null) {
                            toggleButton.setText(liveTv.hasLoaded ? "Grid" : "Guide");
                            if (liveTv.hasLoaded) {
                                liveTv.setupList();
                            } else {
                                View currentRoot = liveTv.getView();
                                if (currentRoot != null && currentRoot.findViewById(R.id.rv_register_list) != null) {
                                    // The adapter is dropped before refreshList runs, and only
                                    // when the list view is in the current layout.
                                    liveTv.adapter = null;
                                    liveTv.refreshList();
                                }
                            }
                        }
                    }
                    return;
                }
            case 5:
                {
                    Fragment fragment = (FavouritesFragment) target;
                    Context context = fragment.requireContext();
                    fragment.startActivity(new Intent(context, UpgradeActivity.class));
                    return;
                }
            case 6:
                {
                    SearchFragment search = (SearchFragment) target;
                    try {
                        // Uses the platform speech-recognition intent with the free-form language
                        // model and a prompt shown to the user.
                        Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
                        intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
                        intent.putExtra("android.speech.extra.PROMPT", "Search for channels, movies, or series...");
                        search.voiceLauncher.launch(intent);
                    } catch (Exception e) {
                        Toast.makeText(search.requireContext(), "Voice search not available on this device", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
            // Kinds 7 and 8 both run target as a Function0 and ignore its result.
            case 7:
                {
                    ((Function0) target).invoke();
                    return;
                }
            case 8:
                {
                    ((Function0) target).invoke();
                    return;
                }
            default:
                return;
        }
    }
}
