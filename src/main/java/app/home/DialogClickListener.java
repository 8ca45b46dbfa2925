package app.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Toast;

import com.telnenex.lit_iptv.ui.auth.LoginActivity;
import com.telnenex.lit_iptv.ui.main.MainActivity;

import java.util.ArrayList;

import app.content.CustomList;
import app.data.store.PreferencesStore;
import app.firestore.FirestoreSync;
import kotlin.text.StringsKt;

/**
 * Dialog button handlers:
 *   - kind 0: "Create" of the new-list dialog on the {@link HomeFragment}
 *   - kind 1: "Delete" of the playlist confirmation on the {@link SettingsFragment}
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {

    /**
     * 0 is set by the EditText constructor ("Create") and 1 by the SettingsFragment constructor
     * ("Delete").
     */
    public final int kind;
    public final Object target;
    public final String name;
    public final Object payload;
    /**
     * For "Delete" this is an index into the playlist list. For "Create" it is the item passed to
     * addItem, as the stream id is in ListToggleAction.
     */
    public final int position;

    // "Delete" handler.
    public DialogClickListener(SettingsFragment target, String name, ArrayList payload, int position) {
        this.kind = 1;
        this.target = target;
        this.name = name;
        this.payload = payload;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                // Create the list and add the item to it.
                String listName = StringsKt.trim((CharSequence) ((EditText) target).getText().toString()).toString();
                // A name that is empty after trimming creates nothing, and the dialog just closes.
                if (listName.length() != 0) {
                    HomeFragment home = (HomeFragment) payload;
                    CustomList list = home.getCustomListStore().createList(listName, name);
                    // The list id only exists once createList returns, so the item can only be
                    // added after that.
                    home.getCustomListStore().addItem(position, list.id);
                    home.loadSections();
                    Toast.makeText(home.requireContext(), "Created '" + listName + "'", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            default: {
                SettingsFragment owner = (SettingsFragment) target;
                // Remove the stored playlist content
                PreferencesStore store = owner.getSettingsStore();
                // The content key is "m3u_content_" plus the playlist key; key "home" gives
                // "m3u_content_home".
                store.prefs.edit().remove("m3u_content_".concat(name)).apply();
                ArrayList playlists = (ArrayList) payload;
                // Removes by index. An out-of-range position throws IndexOutOfBoundsException.
                playlists.remove(position);
                // Saved locally before the Firestore sync, so both stores receive the same
                // shortened list.
                owner.getSettingsStore().saveM3uPlaylists(playlists);
                // Make sure the sync service exists, then sync the removal to Firestore
                owner.firestoreSync.getValue();
                FirestoreSync.INSTANCE.saveM3uPlaylists(playlists);
                // If no playlists left, go back to login screen
                if (playlists.isEmpty()) {
                    // M3U mode is switched off before the login screen opens.
                    owner.getSettingsStore().setM3uMode(false);
                    owner.startActivity(new Intent(owner.requireContext(), LoginActivity.class));
                } else {
                    // Otherwise restart the main screen
                    Intent intent = new Intent(owner.requireContext(), MainActivity.class);
                    // Clears the back stack, so the restarted main screen is the only activity in
                    // its task.
                    intent.setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    owner.startActivity(intent);
                }
                // Runs on both paths, so this screen never stays open after a deletion.
                owner.requireActivity().finish();
                return;
            }
        }
    }

    // "Create" handler.
    public DialogClickListener(EditText target, HomeFragment payload, String name, int position) {
        this.kind = 0;
        this.target = target;
        this.payload = payload;
        this.name = name;
        this.position = position;
    }
}
