package app.player;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.telnenex.lit_iptv.player.PlayerActivity;

import app.content.CustomList;
import app.content.CustomListRepo;
import kotlin.Lazy;
import kotlin.text.StringsKt;

public final class CreateListClick implements DialogInterface.OnClickListener {
    public final EditText nameInput;
    public final PlayerActivity activity;
    public final int listId;

    public CreateListClick(EditText nameInput, PlayerActivity activity, int listId) {
        this.nameInput = nameInput;
        this.activity = activity;
        this.listId = listId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String name = StringsKt.trim(this.nameInput.getText().toString()).toString();
        // An empty name creates nothing and shows no toast.
        if (name.length() != 0) {
            PlayerActivity activity = this.activity;
            // The new list is created with type "channel". this.listId then goes into addItem's
            // first argument, the slot ToggleTask fills with its position, and the new list's id
            // goes second.
            CustomList list = ((CustomListRepo) ((Lazy) activity.entitlements).getValue()).createList(name, "channel");
            CustomListRepo value = (CustomListRepo) ((Lazy) activity.entitlements).getValue();
            String id = list.id;
            value.addItem(this.listId, id);
            Toast.makeText(activity, "Created '" + name + "'", 0).show();
        }
    }
}
