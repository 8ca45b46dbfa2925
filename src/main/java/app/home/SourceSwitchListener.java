/*
 * Switches the content source between M3U and Xtream, clears cached content and its fetch time,
 * logs the change, and restarts the main screen as a fresh task.
 */
package app.home;

import android.content.DialogInterface;
import android.content.Intent;

import com.telnenex.lit_iptv.ui.main.MainActivity;

import app.content.ContentRepository;
import app.data.store.PreferencesStore;
import app.vellavia.AnalyticsLogger;

/**
 * Switches the content source between M3U and Xtream and restarts the main screen.
 */
public final class SourceSwitchListener implements DialogInterface.OnClickListener {

    public final SettingsFragment owner;
    public final boolean useM3u;

    public SourceSwitchListener(SettingsFragment owner, boolean useM3u) {
        this.owner = owner;
        this.useM3u = useM3u;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PreferencesStore store = owner.getSettingsStore();
        // The new mode is saved before the cache is cleared and the activity restarts, so the
        // restarted screen reads it.
        store.setM3uMode(useM3u);
        // Clear the cached content and its fetch time
        owner.getCatalog().clearCache();
        owner.getSettingsStore().setContentFetchTime(null);
        // Analytics: log source switch
        owner.getAnalytics()
                .logSettingChanged("content_source", useM3u ? "m3u" : "xtream");
        Intent intent = new Intent(owner.requireContext(), MainActivity.class);
        // NEW_TASK together with CLEAR_TASK drops the existing back stack, so the main screen
        // starts fresh.
        intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        owner.startActivity(intent);
        // The settings activity is finished as well, so it does not remain after the restart.
        owner.requireActivity().finish();
    }
}
