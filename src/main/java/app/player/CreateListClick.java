/*
 * Handles the Create button of the new-list dialog: it trims the typed name, creates a list with
 * it, adds the stream to that list, then confirms with a toast. A blank name does nothing, and the
 * dialog closes either way.
 */
package app.player;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.telnenex.lit_iptv.player.PlayerActivity;

import app.content.CustomList;
import kotlin.text.StringsKt;

public final class CreateListClick implements DialogInterface.OnClickListener {
    public final EditText nameInput;
    public final PlayerActivity activity;
    public final int streamId;

    public CreateListClick(EditText nameInput, PlayerActivity activity, int streamId) {
        this.nameInput = nameInput;
        this.activity = activity;
        this.streamId = streamId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Example: "  News " becomes "News"; a name of only spaces becomes empty and is skipped.
        String name = StringsKt.trim(this.nameInput.getText().toString()).toString();
        if (name.length() != 0) {
            // The new list is created with type "channel" and starts with the playing channel.
            CustomList list = activity.customListRepo.getValue().createList(name, "channel");
            // Must follow createList, since the list id only exists once the list is made.
            activity.customListRepo.getValue().addItem(streamId, list.id);
            Toast.makeText(activity, "Created '" + name + "'", Toast.LENGTH_SHORT).show();
        }
    }
}
