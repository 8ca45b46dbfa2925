/*
 * Handles a dialog click for four flows chosen by mode: choosing an audio track, checking a
 * profile PIN, creating a profile, and creating a custom channel list that starts with one
 * channel. first, second and third are cast differently in each mode, so each creator must pass
 * the matching views, models and owner. The profile and list flows read the name from an EditText,
 * trim it and do nothing useful when it is empty.
 */
package app.player

import android.content.DialogInterface
import android.os.Bundle
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.Tracks
import app.home.HomeFragment
import com.telnenex.lit_iptv.data.model.Channel
import com.telnenex.lit_iptv.data.model.UserProfile
import com.telnenex.lit_iptv.player.PlayerActivity
import com.telnenex.lit_iptv.ui.profile.ProfilePickerActivity
import kotlinx.coroutines.launch

/**
 * Shared dialog button handler; [mode] selects the action:
 * 0 audio track choice, 1 PIN check, 2 new profile, otherwise new custom channel list.
 */
class DialogClickListener(val first: Any?, val second: Any?, val third: Any?, val mode: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (mode) {
            0 -> {
                // first holds the groups shown in the dialog, and which is the tapped row; only
                // the group's first format is read, and a missing language falls back to und, the
                // undetermined-language code.
                val trackFormat = ((first as java.util.ArrayList<*>)[which] as Tracks.Group).getTrackFormat(0)
                val activity = second as PlayerActivity
                activity.trackSelector.setParameters(
                    activity.trackSelector.buildUponParameters()
                        .setPreferredAudioLanguage(trackFormat.language ?: "und").build()
                )
                val analytics = activity.analytics
                // third holds the row labels in the same order as the groups; the analytics value
                // is cut to 100 characters.
                val opts = third as Array<String>
                val trackName = opts[which]
                analytics.analytics.logEvent("audio_track_change", Bundle().apply { putString("track", trackName.take(100)) })
                Toast.makeText(activity, "Audio: ${opts[which]}", Toast.LENGTH_SHORT).show()
            }
            1 -> {
                val pin = (first as EditText).text.toString()
                val profile = second as UserProfile
                val activity = third as ProfilePickerActivity
                // The entered text is compared exactly, with no trimming; on a mismatch only a
                // toast appears and nothing is saved.
                if (pin == profile.pin) {
                    activity.saveProfileSelection(profile)
                } else {
                    Toast.makeText(activity, "Incorrect PIN", Toast.LENGTH_SHORT).show()
                }
            }
            2 -> {
                val name = (first as EditText).text.toString().trim()
                val activity = second as ProfilePickerActivity
                if (name.isEmpty()) {
                    Toast.makeText(activity, "Enter a name", Toast.LENGTH_SHORT).show()
                } else {
                    val newProfiles = activity.viewModel.profiles.toMutableList()
                    // The avatar colour cycles with the profile count: if AVATAR_COLORS had 4
                    // entries, a fifth profile (count 4) would get index 0.
                    val color = newProfiles.size % UserProfile.AVATAR_COLORS.size
                    val hasPin = (third as CheckBox).isChecked
                    newProfiles.add(UserProfile(System.currentTimeMillis().toString(), name, color, hasPin))
                    // The view model is updated at once and the layout is rebuilt from it straight
                    // away, while persisting runs in the background.
                    activity.viewModel.saveProfiles(newProfiles)
                    activity.lifecycleScope.launch {
                        activity.persistProfiles(newProfiles)
                    }
                    activity.buildLayout()
                }
            }
            else -> {
                val name = (first as EditText).text.toString().trim()
                // In this mode a blank name closes silently, with no toast, unlike the profile
                // path.
                if (name.isNotEmpty()) {
                    val fragment = second as HomeFragment
                    // The new list is created with the type "channel", then the channel's streamId
                    // is added to it, and the sections are reloaded so the list appears.
                    val newList = fragment.customListStore.createList(name, "channel")
                    val ch = third as Channel
                    fragment.customListStore.addItem(ch.streamId, newList.id)
                    fragment.loadSections()
                    Toast.makeText(fragment.requireContext(), "Created '$name' with ${ch.name}", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
