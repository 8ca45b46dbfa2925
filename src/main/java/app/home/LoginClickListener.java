/*
 * Reads the username and password, stops with a toast if either is empty, and otherwise starts a
 * LoginTask in the fragment's lifecycle scope, handing it the dialog.
 */
package app.home;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlinx.coroutines.BuildersKt;
import kotlin.text.StringsKt;

/**
 * Checks the entered credentials and starts the login in the fragment's lifecycle scope.
 */
public final class LoginClickListener implements View.OnClickListener {

    public final EditText usernameField;
    public final EditText passwordField;
    public final SettingsFragment owner;
    public final AlertDialog dialog;

    public LoginClickListener(EditText usernameField, EditText passwordField,
                              SettingsFragment owner, AlertDialog dialog) {
        this.usernameField = usernameField;
        this.passwordField = passwordField;
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Both values are trimmed, so whitespace alone counts as empty, and leading or trailing
        // spaces in the password are dropped.
        String username = StringsKt.trim((CharSequence) usernameField.getText().toString()).toString();
        String password = StringsKt.trim((CharSequence) passwordField.getText().toString()).toString();
        if (username.length() == 0 || password.length() == 0) {
            Toast.makeText(owner.requireContext(), "Enter username and password", Toast.LENGTH_SHORT).show();
            // The dialog stays open after this early return, so the user can fix the input.
            return;
        }
        // This toast shows before the task starts, as the launch below returns at once.
        Toast.makeText(owner.requireContext(), "Logging in...", Toast.LENGTH_SHORT).show();

        // The task runs in the lifecycle scope, so it is cancelled when the fragment's lifecycle
        // ends; the dialog is passed along and left open here.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(owner), kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
                kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, cont) -> new LoginTask(owner, username, password, dialog).run(cont));
    }
}
