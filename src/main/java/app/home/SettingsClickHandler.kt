/*
 * Dispatches a settings screen tap by integer `action` code. The codes cover the upgrade screen,
 * history clearing, profile and source switching, sign-out, link opening, quality and subtitle
 * cycling, a subtitle service login, and a tap counter that flips a debug subscription flag. Every
 * branch reads its state through the fragment's stores and repositories and writes straight to
 * them. Most branches end with a toast. Branches that leave the screen for login start
 * `LoginActivity` and then finish the hosting activity, so the settings screen is not left on the
 * back stack. Several codes share an outcome: 0, 10 and 15 open `UpgradeActivity`, 9 and 13 call
 * `showSourcePicker`, and any unlisted code clears movie history.
 */
package app.home

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.google.firebase.auth.FirebaseAuth
import com.telnenex.lit_iptv.ui.auth.LoginActivity
import com.telnenex.lit_iptv.ui.profile.ProfilePickerActivity
import com.telnenex.lit_iptv.ui.upgrade.UpgradeActivity
import kotlinx.coroutines.launch

class SettingsClickHandler(private val fragment: SettingsFragment, private val action: Int) : () -> Unit {

    override fun invoke() {
            when (action) {
                        0 -> {
                            // Only code 0 logs "upgrade_screen_view" before opening
                            // `UpgradeActivity`. Codes 10 and 15 open it without an event.
                            fragment.analytics.analytics.logEvent("upgrade_screen_view", null)
                            fragment.startActivity(Intent(fragment.requireContext(), UpgradeActivity::class.java))
                        }
                        1 -> {
                            fragment.historyRepository.removeByType("series")
                            Toast.makeText(fragment.requireContext(), "Series history cleared", Toast.LENGTH_SHORT).show()
                        }
                        2 -> {
                            fragment.startActivity(Intent(fragment.requireContext(), ProfilePickerActivity::class.java))
                        }
                        3 -> {
                            // Code 3 clears only the recent channels list. Code 4 clears both
                            // watch history and recent channels.
                            fragment.settingsStore.saveRecentChannels(emptyList())
                            Toast.makeText(fragment.requireContext(), "Recent channels cleared", Toast.LENGTH_SHORT).show()
                        }
                        4 -> {
                            fragment.historyRepository.prefs.saveWatchHistory(emptyList())
                            fragment.settingsStore.saveRecentChannels(emptyList())
                            Toast.makeText(fragment.requireContext(), "All history cleared", Toast.LENGTH_SHORT).show()
                        }
                        5 -> {
                            // Failures to open the link are ignored
                            try {
                                val uri = Uri.parse("https://publisher.example/privacy")
                                fragment.startActivity(Intent(Intent.ACTION_VIEW, uri))
                            } catch (e: Exception) {
                            }
                        }
                        6 -> {
                            // Failures to open the link are ignored
                            try {
                                val uri = Uri.parse("https://publisher.example/terms")
                                fragment.startActivity(Intent(Intent.ACTION_VIEW, uri))
                            } catch (e: Exception) {
                            }
                        }
                        7 -> {
                            // Hidden toggle: seven taps flip the debug Pro override
                            val taps = fragment.debugTapCount + 1
                            fragment.debugTapCount = taps
                            // On the seventh tap the counter resets to 0 and the saved state's
                            // `isDebugOverride` is inverted. The toast then reads `isPro()` after
                            // the save.
                            if (taps >= 7) {
                                fragment.debugTapCount = 0
                                val store = fragment.subscriptionManager.settingsStore
                                val state = store.getSubscriptionState()
                                store.saveSubscriptionState(state.copy(isDebugOverride = !state.isDebugOverride))
                                Toast.makeText(fragment.requireContext(),
                                    if (fragment.subscriptionManager.isPro()) "Debug Pro ON" else "Debug Pro OFF", Toast.LENGTH_SHORT).show()
                            } else if (taps >= 4) {
                                Toast.makeText(fragment.requireContext(), "${7 - fragment.debugTapCount} taps for debug Pro", Toast.LENGTH_SHORT).show()
                            }
                        }
                        8 -> {
                            // The logout event is logged before any data is cleared. Then user
                            // data, the three in-memory Xtream fields, the catalog cache and watch
                            // history are reset, and the Firebase session is signed out.
                            fragment.analytics.analytics.logEvent("logout", null)
                            fragment.settingsStore.clearUserData()
                            val xtream = fragment.xtreamApi
                            xtream.credentials = null
                            xtream.api = null
                            xtream.cachedBaseUrl = null
                            fragment.catalog.clearCache()
                            fragment.historyRepository.prefs.saveWatchHistory(emptyList())
                            FirebaseAuth.getInstance().signOut()
                            Toast.makeText(fragment.requireContext(), "Signed out", Toast.LENGTH_SHORT).show()
                            fragment.startActivity(Intent(fragment.requireContext(), LoginActivity::class.java))
                            // Finishing the activity after starting login means the back button
                            // does not return to the signed-out settings screen.
                            fragment.requireActivity().finish()
                        }
                        9 -> fragment.showSourcePicker()
                        10 -> {
                            fragment.startActivity(Intent(fragment.requireContext(), UpgradeActivity::class.java))
                        }
                        11 -> {
                            // The "switch_from_m3u" extra is set to true for `LoginActivity`, and
                            // the current activity is finished.
                            val intent = Intent(fragment.requireContext(), LoginActivity::class.java)
                            intent.putExtra("switch_from_m3u", true)
                            fragment.startActivity(intent)
                            fragment.requireActivity().finish()
                        }
                        12 -> {
                            // Code 12 drops only the Xtream connection. It nulls the in-memory
                            // fields and removes the saved "xtream_credentials" pref, but leaves
                            // other user data and history in place.
                            val xtream = fragment.xtreamApi
                            xtream.credentials = null
                            xtream.api = null
                            xtream.cachedBaseUrl = null
                            fragment.settingsStore.prefs.edit().remove("xtream_credentials").apply()
                            fragment.startActivity(Intent(fragment.requireContext(), LoginActivity::class.java))
                            fragment.requireActivity().finish()
                        }
                        13 -> fragment.showSourcePicker()
                        14 -> {
                            val isM3u = fragment.settingsStore.isM3uMode()
                            // The target is the opposite of the current mode. In M3U mode the
                            // dialog offers "Xtream Server" and passes false to `switchSource`,
                            // but only once "Switch" is pressed.
                            val switchToM3u = !isM3u
                            val target = if (!isM3u) "M3U Playlist" else "Xtream Server"
                            AlertDialog.Builder(fragment.requireContext(), android.R.style.Theme_DeviceDefault_Dialog_Alert)
                                .setTitle("Switch to $target?")
                                .setMessage("The app will restart to load content from the new source.")
                                .setPositiveButton("Switch") { _, _ -> fragment.switchSource(switchToM3u) }
                                .setNegativeButton("Cancel", null)
                                .show()
                        }
                        15 -> {
                            fragment.startActivity(Intent(fragment.requireContext(), UpgradeActivity::class.java))
                        }
                        16 -> {
                            val qualities = listOf("Auto", "SD", "HD", "FHD", "4K")
                            val current = fragment.settingsStore.getDefaultQuality()
                            // Steps to the next quality and wraps around. "FHD" at index 3 becomes
                            // "4K", "4K" becomes "Auto", and an unknown saved value gives index
                            // -1, so (−1+1) % 5 = 0 and the result is "Auto".
                            val idx = (qualities.indexOf(current) + 1) % qualities.size
                            fragment.settingsStore.prefs.edit().putString("default_quality", qualities[idx]).apply()
                            fragment.analytics.logSettingChanged("quality", qualities[idx])
                            Toast.makeText(fragment.requireContext(), "Quality: ${qualities[idx]}", Toast.LENGTH_SHORT).show()
                        }
                        17 -> {
                            val languages = listOf("en", "es", "fr", "de", "ar", "pt", "hi", "zh")
                            val names = listOf("English", "Spanish", "French", "German", "Arabic", "Portuguese", "Hindi", "Chinese")
                            val current = fragment.settingsStore.getSubtitleLanguage()
                            // `languages` and `names` share indexes, so the toast shows the
                            // display name of the saved code. "zh" wraps to "en", and any unknown
                            // code also lands on "en".
                            val idx = (languages.indexOf(current) + 1) % languages.size
                            fragment.settingsStore.prefs.edit().putString("subtitle_language", languages[idx]).apply()
                            fragment.analytics.logSettingChanged("subtitle_language", languages[idx])
                            Toast.makeText(fragment.requireContext(), "Subtitles: ${names[idx]}", Toast.LENGTH_SHORT).show()
                        }
                        18 -> {
                            // A non-null token means a session exists, so the branch offers
                            // logout, which clears both the client session and the stored auth.
                            if (fragment.openSubs.token != null) {
                                AlertDialog.Builder(fragment.requireContext())
                                    .setTitle("OpenSubtitles")
                                    .setMessage("Logged in as ${fragment.settingsStore.getOpensubUsername()}")
                                    .setPositiveButton("Logout") { _, _ ->
                                        fragment.openSubs.logout()
                                        fragment.settingsStore.clearOpensubAuth()
                                        Toast.makeText(fragment.requireContext(), "OpenSubtitles: logged out", Toast.LENGTH_SHORT).show()
                                    }
                                    .setNegativeButton("Cancel", null)
                                    .show()
                            } else {
                                // Show login dialog with username + password
                                val layout = android.widget.LinearLayout(fragment.requireContext()).apply {
                                    orientation = android.widget.LinearLayout.VERTICAL
                                    setPadding(fragment.dpToPx(24), fragment.dpToPx(16), fragment.dpToPx(24), fragment.dpToPx(8))
                                }
                                val userInput = android.widget.EditText(fragment.requireContext()).apply {
                                    hint = "Username"
                                    // Both fields are prefilled from saved prefs, and a missing
                                    // value shows as an empty field.
                                    setText(fragment.settingsStore.getOpensubUsername() ?: "")
                                    inputType = android.text.InputType.TYPE_CLASS_TEXT
                                    isFocusable = true
                                }
                                val passInput = android.widget.EditText(fragment.requireContext()).apply {
                                    hint = "Password"
                                    setText(fragment.settingsStore.prefs.getString("opensub_password", null) ?: "")
                                    inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
                                    isFocusable = true
                                }
                                layout.addView(userInput)
                                layout.addView(passInput)

                                val dialog = AlertDialog.Builder(fragment.requireContext())
                                    .setTitle("OpenSubtitles Login")
                                    .setMessage("Sign in to search and download subtitles from OpenSubtitles.com")
                                    .setView(layout)
                                    .setPositiveButton("Login", null) // null = we override below
                                    .setNegativeButton("Cancel", null)
                                    .create()
                                dialog.show()
                                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                                    val username = userInput.text.toString().trim()
                                    val password = passInput.text.toString().trim()
                                    // Blank trimmed input marks each empty field with a
                                    // "Required!" hint and returns, which leaves the dialog open
                                    // for another try.
                                    if (username.isBlank() || password.isBlank()) {
                                        userInput.hint = if (username.isBlank()) "Required!" else "Username"
                                        passInput.hint = if (password.isBlank()) "Required!" else "Password"
                                        return@setOnClickListener
                                    }
                                    dialog.dismiss()
                                    Toast.makeText(fragment.requireContext(), "Logging in...", Toast.LENGTH_SHORT).show()
                                    // The login runs in the fragment's `lifecycleScope`, so it is
                                    // tied to the fragment's lifecycle rather than the dismissed
                                    // dialog.
                                    fragment.lifecycleScope.launch {
                                        try {
                                            val success = fragment.openSubs.login(username, password)
                                            if (success) {
                                                // On success it saves the token and username
                                                // reported by `openSubs`, together with the username
                                                // and password that were typed.
                                                fragment.settingsStore.saveOpensubAuth(
                                                    fragment.openSubs.token!!,
                                                    fragment.openSubs.username!!,
                                                    username, password
                                                )
                                                fragment.analytics.logLogin("opensubtitles")
                                                Toast.makeText(fragment.requireContext(), "OpenSubtitles: logged in as ${fragment.openSubs.username}", Toast.LENGTH_LONG).show()
                                            } else {
                                                fragment.analytics.logError("opensubtitles_login", "Invalid credentials")
                                                Toast.makeText(fragment.requireContext(), "Login failed — check username/password", Toast.LENGTH_LONG).show()
                                            }
                                        } catch (e: Exception) {
                                            fragment.analytics.logError("opensubtitles_login", e.message ?: "Unknown error")
                                            Toast.makeText(fragment.requireContext(), "Login error: ${e.message}", Toast.LENGTH_LONG).show()
                                        }
                                    }
                                }
                            }
                        }
                        else -> {
                            // Any action code not matched above, including negative ones, ends up
                            // here and clears movie history.
                            fragment.historyRepository.removeByType("movie")
                            Toast.makeText(fragment.requireContext(), "Movie history cleared", Toast.LENGTH_SHORT).show()
                        }
            }
    }
}
