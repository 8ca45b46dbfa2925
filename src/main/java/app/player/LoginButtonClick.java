/*
 * Handles buttons in the player's subtitle dialog. Modes 0 and 1 call disableSubtitles with true
 * or false and close the dialog. Any other mode, which the two-argument constructor always sets,
 * closes the dialog and then opens subtitle search when a session token exists, or else shows an
 * OpenSubtitles login form. The form's Login button is wired to LoginClick, which gets a
 * DeferredAction of kind 0 as its callback.
 */
package app.player;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telnenex.lit_iptv.player.PlayerActivity;

import app.subtitles.OpenSubtitlesClient;

public final class LoginButtonClick implements View.OnClickListener {
    /**
     * Set once at construction; 2 selects the login-or-search path.
     */
    public final int mode;
    public final Dialog dialog;
    public final PlayerActivity activity;

    public LoginButtonClick(Dialog dialog, PlayerActivity activity) {
        mode = 2;
        this.dialog = dialog;
        this.activity = activity;
    }

    public LoginButtonClick(PlayerActivity activity, Dialog dialog, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                {
                    activity.disableSubtitles(true);
                    dialog.dismiss();
                    return;
                }
            case 1:
                {
                    activity.disableSubtitles(false);
                    dialog.dismiss();
                    return;
                }
            default:
                {
                    // The current dialog is closed before the next one opens, in both the search
                    // and the login case.
                    dialog.dismiss();
                    OpenSubtitlesClient client = activity.openSubtitlesClient.getValue();

                    if (client.token != null) {
                        activity.showSubtitleSearchDialog();
                    } else {
                        // Handed on to the login task; kind 0 shows the subtitle search dialog
                        // when invoked.
                        DeferredAction callback = new DeferredAction(activity, 0);
                        LinearLayout layout = new LinearLayout(activity);
                        layout.setOrientation(LinearLayout.VERTICAL);
                        // Padding is in pixels, not dp: 48 left and right, 32 top, 16 bottom.
                        layout.setPadding(48, 32, 48, 16);

                        EditText usernameField = new EditText(activity);
                        usernameField.setHint("Username");

                        String savedUsername = activity.getSettings().getOpensubUsername();
                        // A missing saved value becomes an empty string, so the field starts
                        // blank.
                        if (savedUsername == null) {
                            savedUsername = "";
                        }
                        usernameField.setText(savedUsername);
                        usernameField.setInputType(InputType.TYPE_CLASS_TEXT);
                        usernameField.setFocusable(true);

                        EditText passwordField = new EditText(activity);
                        passwordField.setHint("Password");

                        // Reads the same preference key that the logout in ItemClickHandler
                        // clears.
                        String savedPassword = activity.getSettings().prefs.getString("opensub_password", null);
                        if (savedPassword == null) {
                            savedPassword = "";
                        }
                        passwordField.setText(savedPassword);
                        // The password variation masks the characters.
                        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        passwordField.setFocusable(true);

                        layout.addView(usernameField);
                        layout.addView(passwordField);

                        // Login gets a null listener here because the builder's own button
                        // handling closes the dialog on every tap; the listener set after show
                        // replaces it, so the form stays open when input is rejected.
                        AlertDialog loginDialog = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                                .setTitle("OpenSubtitles Login")
                                .setMessage("Sign in to search and download subtitles")
                                .setView(layout)
                                .setPositiveButton("Login", null)
                                .setNegativeButton("Cancel", null)
                                .create();

                        loginDialog.show();

                        // The button only exists after show().
                        View loginButton = loginDialog.getButton(DialogInterface.BUTTON_POSITIVE);

                        // Focus the login button directly when credentials are already saved
                        String existingUsername = activity.getSettings().getOpensubUsername();
                        if (existingUsername != null && existingUsername.length() != 0) {
                            String existingPassword = activity.getSettings().prefs.getString("opensub_password", null);
                            if (existingPassword != null && existingPassword.length() != 0) {
                                loginButton.requestFocus();
                            }
                        }

                        // LoginClick receives the dialog and the callback and passes both on to
                        // the login task.
                        loginButton.setOnClickListener(new LoginClick(usernameField, passwordField, activity, loginDialog, callback));
                    }

                    return;
                }
        }
    }
}
