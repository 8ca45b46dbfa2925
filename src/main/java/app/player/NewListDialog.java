/*
 * Opens a "New List" dialog with one text field when invoked. Create hands the field, the activity
 * and the stream id to CreateListClick, and Cancel only closes the dialog. The stream id is kept
 * so the channel can be added once the list exists.
 */
package app.player;

import android.app.AlertDialog;
import android.widget.EditText;

import com.telnenex.lit_iptv.player.PlayerActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class NewListDialog implements Function0<Unit> {
    public final PlayerActivity activity;
    public final int streamId;

    public NewListDialog(PlayerActivity activity, int streamId) {
        this.activity = activity;
        this.streamId = streamId;
    }

    @Override
    public final Unit invoke() {
        EditText input = new EditText(activity);
        input.setHint("List name");
        new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                .setTitle("New List").setView(input)
                .setPositiveButton("Create", new CreateListClick(input, activity, streamId))
                .setNegativeButton("Cancel", null)
                .show();
        return Unit.INSTANCE;
    }
}
