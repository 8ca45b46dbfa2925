package app.player;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telnenex.lit_iptv.player.PlayerActivity;

import app.subtitles.OpenSubtitlesClient;

/**
 * Modes 0 and 1 call disableSubtitles with true or false and close the dialog. Every other mode
 * opens either the subtitle search or the login form.
 */
public final class LoginButtonClick implements View.OnClickListener {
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
        PlayerActivity activity = this.activity;
        Dialog dialog = this.dialog;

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
                    // The calling dialog is closed before either the search dialog or the login
                    // dialog opens.
                    dialog.dismiss();
                    PlayerActivity playerActivity = this.activity;
                    OpenSubtitlesClient client = playerActivity.openSubtitlesClient.getValue();

                    // A non-null token means a session exists, so search opens without asking for
                    // a login.
                    if (client.token != null) {
                        playerActivity.showSubtitleSearchDialog();
                    } else {
                        // Kind 0 opens the search dialog; it is handed to LoginClick as the
                        // callback for after login.
                        DeferredAction callback = new DeferredAction(playerActivity, 0);
                        LinearLayout layout = new LinearLayout(playerActivity);
                        layout.setOrientation(LinearLayout.VERTICAL);
                        // Padding values are in pixels.
                        layout.setPadding(48, 32, 48, 16);

                        EditText usernameField = new EditText(playerActivity);
                        usernameField.setHint("Username");

                        String savedUsername = playerActivity.getSettings().getOpensubUsername();
                        if (savedUsername == null) {
                            savedUsername = "";
                        }
                        usernameField.setText(savedUsername);
                        // 1 is InputType.TYPE_CLASS_TEXT.
                        usernameField.setInputType(1);
                        usernameField.setFocusable(true);

                        EditText passwordField = new EditText(playerActivity);
                        passwordField.setHint("Password");

                        String savedPassword = playerActivity.getSettings().prefs.getString("opensub_password", null);
                        if (savedPassword == null) {
                            savedPassword = "";
                        }
                        passwordField.setText(savedPassword);
                        // 129 is TYPE_CLASS_TEXT (1) | TYPE_TEXT_VARIATION_PASSWORD (128), so the
                        // characters are masked.
                        passwordField.setInputType(129);
                        passwordField.setFocusable(true);

                        layout.addView(usernameField);
                        layout.addView(passwordField);

                        AlertDialog loginDialog = new AlertDialog.Builder(playerActivity, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                                .setTitle("OpenSubtitles Login")
                                .setMessage("Sign in to search and download subtitles")
                                .setView(layout)
                                .setPositiveButton("Login", null)
                                .setNegativeButton("Cancel", null)
                                .create();

                        loginDialog.show();

                        // -1 is DialogInterface.BUTTON_POSITIVE; the button only exists after
                        // show().
                        View loginButton = loginDialog.getButton(-1);

                        // Focus the login button directly when credentials are already saved
                        String existingUsername = playerActivity.getSettings().getOpensubUsername();
                        if (existingUsername != null && existingUsername.length() != 0) {
                            String existingPassword = playerActivity.getSettings().prefs.getString("opensub_password", null);
                            if (existingPassword != null && existingPassword.length() != 0) {
                                loginButton.requestFocus();
                            }
                        }

                        loginButton.setOnClickListener(new LoginClick(usernameField, passwordField, playerActivity, loginDialog, callback));
                    }

                    return;
                }
        }
    }
}
