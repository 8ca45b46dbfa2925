/*
 * Runs one of two playlist actions, depending on `action`. Action 0 works on a home-screen custom
 * list: it removes the channel's stream id from `listId`, reloads the sections and shows a toast.
 * Any other action works on a settings screen M3U playlist. It loads the playlists as maps, finds
 * the one whose "id" equals `listId` and shows a menu to enable or disable or to delete it. Both
 * of those write the whole playlist list back as JSON under "m3u_playlists".
 */
package app.home

import android.app.AlertDialog
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.telnenex.lit_iptv.data.model.Channel

/**
 * Action 0 expects a HomeFragment and a Channel item; any other action expects a
 * SettingsFragment and the playlist name as item.
 */
class ChannelPlaylistClickHandler(private val fragment: Fragment, private val listId: String, private val item: Any, private val action: Int) : () -> Unit {

    override fun invoke() {
            when (action) {
                0 -> {
                    val fragment = fragment as HomeFragment
                    fragment.customListStore.removeItem((item as Channel).streamId, listId)
                    // Sections are reloaded after the store change so the custom list row no
                    // longer shows the channel.
                    fragment.loadSections()
                    Toast.makeText(fragment.requireContext(), "Removed from list", Toast.LENGTH_SHORT).show()
                }
                else -> {
                        val fragment = fragment as SettingsFragment
                        val playlists = (fragment.settingsStore.getM3uPlaylists() as List<MutableMap<String, Any>>).toMutableList()
                        // An unknown playlist id returns silently, with no dialog and no change.
                        val idx = playlists.indexOfFirst { (it["id"] as? String) == listId }
                        if (idx < 0) return

                        // A missing or non-Boolean "enabled" value counts as enabled, so the first
                        // option reads "Disable Playlist" and saving writes false.
                        val enabled = playlists[idx]["enabled"] as? Boolean ?: true
                        val opts = mutableListOf<String>()
                        val acts = mutableListOf<() -> Unit>()

                        // Each option label is added right before its action, so `opts` and `acts`
                        // stay index-aligned for the dialog callback at `acts[i]`.
                        opts.add(if (enabled) "Disable Playlist" else "Enable Playlist")
                        acts.add {
                            playlists[idx]["enabled"] = !enabled
                            // The flipped flag is written by re-serialising the entire mutable
                            // list with Gson, not by saving just one field.
                            fragment.settingsStore.prefs.edit().putString("m3u_playlists", com.google.gson.Gson().toJson(playlists)).apply()
                            Toast.makeText(fragment.requireContext(), if (enabled) "Disabled" else "Enabled", Toast.LENGTH_SHORT).show()
                        }

                        opts.add("Delete Playlist")
                        val name = item as String
                        acts.add {
                            AlertDialog.Builder(fragment.requireContext(), android.R.style.Theme_DeviceDefault_Dialog_Alert)
                                .setTitle("Delete Playlist?")
                                .setMessage("\"$name\", its categories, and all its channels will be removed.")
                                .setPositiveButton("Delete") { _, _ ->
                                    // Remove from playlists
                                    playlists.removeAt(idx)
                                    // Deletion is only written after the second confirmation
                                    // dialog's "Delete" button, and it saves the list with the
                                    // playlist at `idx` removed.
                                    fragment.settingsStore.prefs.edit().putString("m3u_playlists", com.google.gson.Gson().toJson(playlists)).apply()
                                    // Remove from discovered categories
                                    val updatedCats = fragment.settingsStore.getM3uCategories().filter {
                                        // Categories are kept only when their "playlist" value
                                        // differs from `listId`, so every category tied to this
                                        // playlist is dropped.
                                        it["playlist"] != listId
                                    }
                                    fragment.settingsStore.saveM3uCategories(updatedCats)
                                    Toast.makeText(fragment.requireContext(), "Deleted", Toast.LENGTH_SHORT).show()
                                }
                                .setNegativeButton("Cancel", null)
                                .show()
                        }

                        AlertDialog.Builder(fragment.requireContext(), android.R.style.Theme_DeviceDefault_Dialog_Alert)
                            .setTitle(name)
                            .setItems(opts.toTypedArray()) { _, i -> acts[i]() }
                            .setNegativeButton("Cancel", null)
                            .show()
                    }
            }
    }
}
