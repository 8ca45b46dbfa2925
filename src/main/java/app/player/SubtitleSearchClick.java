/*
 * Handles the search button of the subtitle dialog: it reads the trimmed query and the language at
 * the spinner's position, and for a non-empty query shows a toast and starts
 * SearchSubtitlesCoroutine.
 */
package app.player;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.telnenex.lit_iptv.player.PlayerActivity;

import kotlin.text.StringsKt;

public final class SubtitleSearchClick implements DialogInterface.OnClickListener {
    public final EditText queryField;
    public final String[] languages;
    public final Spinner languageSpinner;
    public final PlayerActivity activity;

    public SubtitleSearchClick(EditText queryField, String[] languages, Spinner languageSpinner, PlayerActivity activity) {
        this.queryField = queryField;
        this.languages = languages;
        this.languageSpinner = languageSpinner;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String query = StringsKt.trim(this.queryField.getText().toString()).toString();
        int selectedItemPosition = this.languageSpinner.getSelectedItemPosition();
        // languages is indexed by the spinner position, so its order must match the spinner's
        // entries; position 2 picks languages[2].
        String language = this.languages[selectedItemPosition];

        // An empty query starts no search, and the dialog still closes.
        if (query.length() != 0) {
            Toast.makeText(activity, "Searching subtitles...", Toast.LENGTH_SHORT).show();
            new SearchSubtitlesCoroutine(activity, query, language).start();
        }
    }
}
