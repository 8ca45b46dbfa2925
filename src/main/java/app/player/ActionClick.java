package app.player;

import app.home.FavouritesFragment;
import app.home.HomeFragment;
import app.home.LiveTvFragment;
import app.home.SearchFragment;
import app.home.HomeRefreshJob;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.telnenex.lit_iptv.R;
import com.telnenex.lit_iptv.player.PlayerActivity;
import com.telnenex.lit_iptv.ui.main.MainActivity;
import com.telnenex.lit_iptv.ui.profile.ProfilePickerActivity;
import com.telnenex.lit_iptv.ui.upgrade.UpgradeActivity;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwnerKt;

import app.vellavia.AnalyticsLogger;
import app.upgrade.Action;
import d3.e_2;
import q3.a_2;
import z3.C_2;
import Y1.c_2;
import Y1.i_2;
import Y1.v_2;

/**
 * kind selects both the cast of target and the action. A kind paired with the wrong target type
 * fails with ClassCastException.
 */
public final class ActionClick implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ActionClick(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        Object target = this.target;

        switch (this.kind) {
            case 0:
                {
                    ((Dialog) target).dismiss();
                    return;
                }
            case 1:
                {
                    int defaultTab = MainActivity.DEFAULT_TAB;
                    ComponentActivity activity = (MainActivity) target;
                    // The picker's result comes back through onActivityResult with request code
                    // 2001.
                    activity.startActivityForResult(new Intent(activity, ProfilePickerActivity.class), 2001);
                    return;
                }
            case 2:
                {
                    int initialValue = ProfilePickerActivity.initialValue;
                    ((ProfilePickerActivity) target).handleButtonClick();
                    return;
                }
            case 3:
                {
                    HomeFragment fragment = (HomeFragment) target;
                    ((AnalyticsLogger) ((e_2) fragment.resumeStore).getValue()).analytics.logEvent("content_refresh", null);
                    Context context = fragment.getContext();
                    if (context != null) {
                        Toast.makeText(context, "Refreshing everything...", 0).show();
                        C_2.s(
                                LifecycleOwnerKt.getLifecycleScope(fragment),
                                null,
                                new HomeRefreshJob(fragment, null),
                                3
                        );
                    }
                    return;
                }
            case 4:
                {
                    LiveTvFragment liveTv = (LiveTvFragment) target;
                    // The flag is flipped before the view checks. It changes even when the view or
                    // button is missing, and in that case the UI stays as it was.
                    liveTv.hasLoaded ^= true;
                    View root = liveTv.getView();
                    if (root != null) {
                        TextView toggleButton = (Button) root.findViewById(R.id.btn_view_toggle);
                        if (toggleButton != null) {
                            toggleButton.setText(liveTv.hasLoaded ? "Grid" : "Guide");
                            if (liveTv.hasLoaded) {
                                liveTv.setupList();
                            } else {
                                View currentRoot = liveTv.getView();
                                // Leaving the guide clears adapter before refreshList, and only
                                // when the channels list is present in the layout.
                                if (currentRoot != null && (RecyclerView) currentRoot.findViewById(R.id.channels_list) != null) {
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
                        Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
                        // These are the RecognizerIntent extra keys; "free_form" is
                        // LANGUAGE_MODEL_FREE_FORM.
                        intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
                        intent.putExtra("android.speech.extra.PROMPT", "Search for channels, movies, or series...");
                        // Any exception from launching becomes a toast instead of a crash.
                        search.voiceLauncher.a(intent);
                    } catch (Exception e) {
                        Toast.makeText(search.requireContext(), "Voice search not available on this device", 0).show();
                    }
                    return;
                }
            case 7:
                {
                    ((a_2) target).invoke();
                    return;
                }
            case 8:
                {
                    ((Action) target).invoke();
                    return;
                }
            case 9:
                {
                    c_2 colorTarget = (c_2) target;
                    EditText input = colorTarget.i;
                    if (input != null) {
                        Editable text = input.getText();
                        if (text != null) {
                            // q() runs whenever the field exists, even if its Editable is null and
                            // nothing is cleared.
                            text.clear();
                        }
                        colorTarget.q();
                    }
                    return;
                }
            case 10:
                ((i_2) target).u();
                return;
            case 11:
                {
                    v_2 passwordTarget = (v_2) target;
                    TextView passwordView = passwordTarget.f;
                    if (passwordView != null) {
                        // Changing the transformation method moves the cursor, so its end is saved
                        // first and put back afterwards. -1 means no selection and is not
                        // restored.
                        int selectionEnd = passwordView.getSelectionEnd();

                        TextView currentView = passwordTarget.f;
                        if (currentView != null && currentView.getTransformationMethod() instanceof PasswordTransformationMethod) {
                            passwordTarget.f.setTransformationMethod(null);
                        } else {
                            passwordTarget.f.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        }

                        if (selectionEnd >= 0) {
                            passwordTarget.f.setSelection(selectionEnd);
                        }

                        passwordTarget.q();
                    }
                    return;
                }
            default:
                ((com.google.android.material.datepicker.l_2) target).j();
                throw null;
        }
    }
}
