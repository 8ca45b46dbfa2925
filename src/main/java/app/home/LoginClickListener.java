package app.home;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwnerKt;

import coroutines.Coroutines;
import text.StringUtils;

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
        // Both fields are trimmed, so leading or trailing spaces in the password are dropped too.
        String username = StringUtils.trim(usernameField.getText().toString()).toString();
        String password = StringUtils.trim(passwordField.getText().toString()).toString();
        // Checked after trimming, so whitespace-only input counts as empty. Nothing here dismisses
        // the dialog.
        if (username.length() == 0 || password.length() == 0) {
            Toast.makeText(owner.requireContext(), "Enter username and password", Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(owner.requireContext(), "Logging in...", Toast.LENGTH_SHORT).show();

        // The dialog is handed to LoginTask. The launch is lifecycle-scoped, so the login is
        // cancelled if the fragment's lifecycle is destroyed.
        Coroutines.launch(LifecycleOwnerKt.getLifecycleScope(owner), null,
                new LoginTask(owner, username, password, dialog, null), 3);
    }
}
