/*
 * Handles the Login button of the OpenSubtitles form. It trims both fields and warns with a toast
 * when either is empty. Otherwise it shows a progress toast and hands the credentials, the form
 * dialog and the callback to launchLoginTask. Because this listener replaces the button's default
 * handling, the form stays open after an empty-field warning.
 */
package app.player;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.telnenex.lit_iptv.player.PlayerActivity;

import kotlin.text.StringsKt;

public final class LoginClick implements View.OnClickListener {
    public final EditText usernameField;
    public final EditText passwordField;
    public final PlayerActivity activity;
    public final AlertDialog dialog;
    public final DeferredAction callback;

    public LoginClick(EditText usernameField, EditText passwordField, PlayerActivity activity, AlertDialog dialog, DeferredAction callback) {
        this.usernameField = usernameField;
        this.passwordField = passwordField;
        this.activity = activity;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        String username = StringsKt.trim(this.usernameField.getText().toString()).toString();
        // The password is trimmed too, so spaces at either end are dropped: "  pw1 " is sent as
        // "pw1".
        String password = StringsKt.trim(this.passwordField.getText().toString()).toString();

        PlayerActivity activity = this.activity;
        if (username.length() == 0 || password.length() == 0) {
            Toast.makeText(activity, "Enter username and password", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, "Logging in...", Toast.LENGTH_SHORT).show();
            LoginTaskKt.launchLoginTask(activity, username, password, this.dialog, this.callback);
        }
    }
}
