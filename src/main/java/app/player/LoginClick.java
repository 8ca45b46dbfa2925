package app.player;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.telnenex.lit_iptv.player.PlayerActivity;

import x3.i_2;
import z3.C_2;
import androidx.lifecycle.LifecycleOwnerKt;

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
        int defaultZero = PlayerActivity.defaultZero;
        String username = i_2.R0(this.usernameField.getText().toString()).toString();
        String password = i_2.R0(this.passwordField.getText().toString()).toString();

        PlayerActivity activity = this.activity;
        // Both fields must be non-empty. Otherwise only a toast shows, and the dialog stays open
        // because its button listener replaced the default dismiss.
        if (username.length() == 0 || password.length() == 0) {
            Toast.makeText(activity, "Enter username and password", 0).show();
        } else {
            Toast.makeText(activity, "Logging in...", 0).show();
            // The login runs in the activity's lifecycle scope, so it is cancelled if the activity
            // is destroyed. LoginTask receives the dialog and the callback.
            C_2.s(
                    LifecycleOwnerKt.getLifecycleScope(activity),
                    null,
                    new LoginTask(activity, username, password, this.dialog, this.callback, null),
                    3
            );
        }
    }
}
