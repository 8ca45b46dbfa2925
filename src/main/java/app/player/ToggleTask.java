/*
 * Toggles membership of a channel in a custom list, or the enabled flag of a playlist entry, as a
 * Function0 returning Unit. The enabled field carries the current state, and each branch applies
 * the opposite. The playlist branch also saves the list locally and to FirestoreSync, then
 * restarts MainActivity.
 */
package app.player;

import app.home.HomeFragment;
import app.home.SettingsFragment;

import android.content.Intent;
import android.widget.Toast;

import com.telnenex.lit_iptv.player.PlayerActivity;
import com.telnenex.lit_iptv.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.content.CustomList;
import app.firestore.FirestoreSync;
import kotlin.collections.MapsKt;

/**
 * mode 0 serves PlayerActivity, mode 1 serves HomeFragment, and any other mode edits an M3U
 * playlist entry for SettingsFragment. The casts in each branch only hold if the constructor's
 * arguments match the mode.
 * In modes 0 and 1 position holds the channel's stream id, in the others the playlist's index.
 */
public final class ToggleTask implements Function0<Unit> {
    public final int mode;
    public final Object target;
    public final int position;
    public final Object item;
    /**
     * True when the channel is already in the list or the playlist is on; invoke applies the
     * opposite.
     */
    public final boolean enabled;

    public ToggleTask(boolean enabled, Object target, CustomList item, int streamId, int mode) {
        this.mode = mode;
        this.enabled = enabled;
        this.target = target;
        this.item = item;
        this.position = streamId;
    }

    public ToggleTask(ArrayList target, int position, SettingsFragment item, boolean enabled) {
        mode = 2;
        this.target = target;
        this.position = position;
        this.item = item;
        this.enabled = enabled;
    }

    @Override
    public final Unit invoke() {
        Unit unit = Unit.INSTANCE;
        switch (this.mode) {
            case 0:
                {
                    CustomList list = (CustomList) item;
                    PlayerActivity activity = (PlayerActivity) target;
                    String listName = list.name;
                    String listId = list.id;

                    if (enabled) {
                        // The player path only updates the repository and shows a toast; nothing
                        // on screen is reloaded here.
                        activity.customListRepo.getValue().removeItem(position, listId);
                        Toast.makeText(activity, "Removed from " + listName, Toast.LENGTH_SHORT).show();
                    } else {
                        activity.customListRepo.getValue().addItem(position, listId);
                        Toast.makeText(activity, "Added to " + listName, Toast.LENGTH_SHORT).show();
                    }

                    return unit;
                }
            case 1:
                {
                    CustomList list = (CustomList) item;
                    HomeFragment fragment = (HomeFragment) target;
                    String listName = list.name;
                    String listId = list.id;

                    if (enabled) {
                        fragment.getCustomListStore().removeItem(position, listId);
                        Toast.makeText(fragment.requireContext(), "Removed from " + listName, Toast.LENGTH_SHORT).show();
                    } else {
                        fragment.getCustomListStore().addItem(position, listId);
                        Toast.makeText(fragment.requireContext(), "Added to " + listName, Toast.LENGTH_SHORT).show();
                    }

                    // Reloads the home sections after either change.
                    fragment.loadSections();
                    return unit;
                }
            default:
                {
                    ArrayList list = (ArrayList) target;
                    // Edits a mutable copy of the entry map and puts it back at the same index.
                    // Example: enabled true stores "enabled" as false and shows "Disabled".
                    Map map = MapsKt.toMutableMap((Map) list.get(position));
                    map.put("enabled", !enabled);
                    list.set(position, map);

                    SettingsFragment fragment = (SettingsFragment) item;
                    // The same list goes to the settings store and then to FirestoreSync.
                    fragment.getSettingsStore().saveM3uPlaylists(list);
                    FirestoreSync.INSTANCE.saveM3uPlaylists(list);
                    Toast.makeText(fragment.requireContext(), enabled ? "Disabled" : "Enabled", Toast.LENGTH_SHORT).show();

                    // Restart MainActivity in a new, cleared task
                    Intent intent = new Intent(fragment.requireContext(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    fragment.startActivity(intent);
                    // Finishing the current activity after the start leaves the new MainActivity
                    // as the only screen.
                    fragment.requireActivity().finish();
                    return unit;
                }
        }
    }
}
