/*
 * Runs the action behind the item tapped in a list dialog, looking it up by the tapped index in an
 * ArrayList held in items; the default kind instead logs out of OpenSubtitles from a
 * SettingsFragment. The list must hold actions in the same order as the labels the dialog shows,
 * since which is the position of the tapped label.
 */
package app.player;

import app.home.SettingsFragment;
import app.subtitles.OpenSubtitlesClient;
import app.data.store.PreferencesStore;

import android.content.DialogInterface;
import android.widget.Toast;

import java.util.ArrayList;

import kotlin.Pair;
import kotlin.jvm.functions.Function0;

public final class ItemClickHandler implements DialogInterface.OnClickListener {
    public final int kind;
    /**
     * Either the ArrayList of entries or, for the default kind, the SettingsFragment; each branch
     * casts it to what it expects.
     */
    public final Object items;

    public ItemClickHandler(Object items, int kind) {
        this.kind = kind;
        this.items = items;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                {
                    // In kinds 0, 4 and 5 each entry is a Pair whose second field holds the action; in the
                    // other numbered kinds the entry is the Function0 action itself.
                    Pair item = (Pair) (((ArrayList) items).get(which));
                    ((Function0) item.getSecond()).invoke();
                    return;
                }
            case 1:
                {
                    ((Function0) (((ArrayList) items).get(which))).invoke();
                    return;
                }
            case 2:
                {
                    ((Function0) (((ArrayList) items).get(which))).invoke();
                    return;
                }
            case 3:
                {
                    ((Function0) (((ArrayList) items).get(which))).invoke();
                    return;
                }
            case 4:
                {
                    Pair item = (Pair) (((ArrayList) items).get(which));
                    ((Function0) item.getSecond()).invoke();
                    return;
                }
            case 5:
                {
                    Pair item = (Pair) (((ArrayList) items).get(which));
                    ((Function0) item.getSecond()).invoke();
                    return;
                }
            case 6:
                {
                    ((Function0) (((ArrayList) items).get(which))).invoke();
                    return;
                }
            case 7:
                {
                    ((Function0) (((ArrayList) items).get(which))).invoke();
                    return;
                }
            case 8:
                {
                    ((Function0) (((ArrayList) items).get(which))).invoke();
                    return;
                }
            default:
                {
                    // Log out: clear the session and the stored credentials
                    SettingsFragment fragment = (SettingsFragment) items;
                    OpenSubtitlesClient client = fragment.getOpenSubs();

                    // Dropping the token ends the session; the base URL goes back to the default
                    // held in OpenSubtitlesClient.
                    client.token = null;
                    client.baseUrl = OpenSubtitlesClient.DEFAULT_BASE_URL;

                    PreferencesStore store = client.prefs;
                    // Writing null with putString removes the key, so later reads, such as the
                    // login form's prefill, find no saved username or password.
                    store.prefs.edit().putString("opensub_username", null).apply();
                    store.prefs.edit().putString("opensub_password", null).apply();

                    Toast.makeText(fragment.requireContext(), "Logged out", Toast.LENGTH_SHORT).show();
                    return;
                }
        }
    }
}
