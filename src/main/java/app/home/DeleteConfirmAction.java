/*
 * Shows a confirmation dialog titled with the playlist name before a playlist is deleted. Only the
 * Delete button acts: it hands playlistKey, the shared playlist list and index to a
 * DialogClickListener, which removes the stored content and the list entry. Cancel just closes the
 * dialog.
 */
package app.home;

import android.app.AlertDialog;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Asks for confirmation before a playlist is deleted.
 */
public final class DeleteConfirmAction implements Function0 {

    public final SettingsFragment owner;
    public final String playlistName;
    public final String playlistKey;
    /**
     * This is the same list object the Delete listener removes from, so index must still point at
     * the playlist named in the title when Delete is pressed.
     */
    public final ArrayList lists;
    public final int index;

    public DeleteConfirmAction(SettingsFragment owner, String playlistName, String playlistKey,
                               ArrayList lists, int index) {
        this.owner = owner;
        this.playlistName = playlistName;
        this.playlistKey = playlistKey;
        this.lists = lists;
        this.index = index;
    }

    @Override
    public final Object invoke() {
        new AlertDialog.Builder(owner.requireContext(),
                android.R.style.Theme_DeviceDefault_Dialog_Alert)
                .setTitle("Delete \"" + playlistName + "\"?")
                .setMessage("This playlist will be removed from all devices.")
                .setPositiveButton("Delete", new DialogClickListener(owner, playlistKey, lists, index))
                .setNegativeButton("Cancel", null)
                .show();
        return Unit.INSTANCE;
    }
}
