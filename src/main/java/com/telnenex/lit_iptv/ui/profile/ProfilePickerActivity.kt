/*
 * Builds a TV-style profile picker entirely in code, with one focusable tile per stored profile
 * and, for Pro users with fewer than three profiles, an extra tile for adding one. Selecting a
 * tile by click or D-pad centre goes to chooseProfile, which asks for a PIN when the profile has
 * one and then calls saveProfileSelection. That method writes the chosen id into the store's
 * preferences, returns RESULT_OK and finishes. The add dialog saves the new profile into the same
 * store and selects it straight away. All methods share the lazily created store, billing manager
 * and display density.
 */
package com.telnenex.lit_iptv.ui.profile

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.billing2.BillingManager
import com.telnenex.lit_iptv.R
import com.telnenex.lit_iptv.data.model.UserProfile
import kotlinx.coroutines.launch
import app.data.store.PreferencesStore
import app.firestore.FirestoreSync

class ProfilePickerActivity : FragmentActivity() {

    /**
     * Built as a PreferencesStore and used for three things: the profile list, saveProfile, and
     * the raw prefs that saveProfileSelection writes to.
     */
    val viewModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { PreferencesStore(applicationContext) }
    /**
     * Resolved from Koin on first use; only its isPro flag is read, to decide whether the add tile
     * appears.
     */
    val limits by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { org.koin.java.KoinJavaComponent.get<BillingManager>(BillingManager::class.java) }
    /**
     * Lazy because resources are not ready until the activity is attached; every dp conversion
     * reads it.
     */
    val density by lazy { resources.displayMetrics.density }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // lifecycleScope is bound to this activity and dispatches on the main thread, so all view
        // creation in buildLayout stays on the UI thread.
        lifecycleScope.launch { buildLayout() }
    }

    fun buildLayout() {
        // An empty store shows a single default profile. It is not saved here, so choosing it
        // stores only its id.
        val profiles = viewModel.profiles.ifEmpty { listOf(UserProfile.defaultProfile()) }
        val isPro = limits.isPro
        // With two profiles shown the add tile appears; with three it does not.
        val maxProfiles = 3

        val root = FrameLayout(this).apply {
            setBackgroundColor(ContextCompat.getColor(context, R.color.background))
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

        val container = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

        val title = TextView(this).apply {
            text = "Who's Watching?"
            textSize = 32f
            setTextColor(Color.WHITE)
            setTypeface(typeface, Typeface.BOLD)
            gravity = Gravity.CENTER
            setPadding(0, 0, 0, dp(40))
        }
        container.addView(title)

        val profileRow = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        // Each tile is selectable by touch click and by D-pad centre. The key listener consumes
        // only ACTION_DOWN, so the matching key-up is passed on.
        for (profile in profiles) {
            val avatar = LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    marginStart = dp(20); marginEnd = dp(20)
                }
                isFocusable = true
                setPadding(dp(16), dp(16), dp(16), dp(16))
                setOnFocusChangeListener { v, hasFocus ->
                    val scale = if (hasFocus) 1.1f else 1f
                    v.animate().scaleX(scale).scaleY(scale).setDuration(150).start()
                }
                setOnClickListener { chooseProfile(profile) }
                setOnKeyListener { _, keyCode, event ->
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.action == KeyEvent.ACTION_DOWN) {
                        chooseProfile(profile)
                        true
                    } else false
                }
            }

            val circleSize = dp(100)
            val circleBg = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                // getOrElse falls back to the first colour when avatarIndex is negative or past
                // the end of AVATAR_COLORS.
                val colorInt = UserProfile.AVATAR_COLORS.getOrElse(profile.avatarIndex) { UserProfile.AVATAR_COLORS[0] }
                setColor(colorInt)
            }
            val circleBgFocused = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                val colorInt = UserProfile.AVATAR_COLORS.getOrElse(profile.avatarIndex) { UserProfile.AVATAR_COLORS[0] }
                setColor(colorInt)
                setStroke(dp(3), ContextCompat.getColor(this@ProfilePickerActivity, R.color.brand_primary))
            }

            val circle = TextView(this).apply {
                layoutParams = LinearLayout.LayoutParams(circleSize, circleSize).apply { gravity = Gravity.CENTER }
                gravity = Gravity.CENTER
                // The avatar shows the uppercased first character of the name, e.g. "anna" gives
                // "A".
                text = profile.name.first().toString().uppercase()
                textSize = 36f
                setTextColor(Color.WHITE)
                setTypeface(typeface, Typeface.BOLD)
                background = circleBg
            }
            // Focusing the tile scales it as before and switches the avatar to its outlined
            // background
            val scaleOnFocus = avatar.onFocusChangeListener
            avatar.setOnFocusChangeListener { v, hasFocus ->
                scaleOnFocus.onFocusChange(v, hasFocus)
                circle.background = if (hasFocus) circleBgFocused else circleBg
            }
            avatar.addView(circle)

            val name = TextView(this).apply {
                text = profile.name
                textSize = 16f
                setTextColor(ContextCompat.getColor(context, R.color.foreground))
                gravity = Gravity.CENTER
                setPadding(0, dp(10), 0, 0)
            }
            avatar.addView(name)

            if (profile.isKids) {
                val kidsLabel = TextView(this).apply {
                    text = "KIDS"
                    textSize = 10f
                    setTextColor(ContextCompat.getColor(context, R.color.brand_primary))
                    setTypeface(typeface, Typeface.BOLD)
                    gravity = Gravity.CENTER
                    setPadding(0, dp(4), 0, 0)
                }
                avatar.addView(kidsLabel)
            }

            profileRow.addView(avatar)
        }

        // profiles already includes the fallback default, so an empty store counts as one profile
        // in this check.
        if (isPro && profiles.size < maxProfiles) {
            val addAvatar = LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    marginStart = dp(20); marginEnd = dp(20)
                }
                isFocusable = true
                setPadding(dp(16), dp(16), dp(16), dp(16))
                setOnFocusChangeListener { v, hasFocus ->
                    val scale = if (hasFocus) 1.1f else 1f
                    v.animate().scaleX(scale).scaleY(scale).setDuration(150).start()
                }
                setOnClickListener { showAddProfileDialog() }
                setOnKeyListener { _, keyCode, event ->
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.action == KeyEvent.ACTION_DOWN) {
                        showAddProfileDialog()
                        true
                    } else false
                }
            }

            val addBg = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(ContextCompat.getColor(this@ProfilePickerActivity, R.color.surface_2))
                setStroke(dp(2), ContextCompat.getColor(this@ProfilePickerActivity, R.color.muted_foreground))
            }
            val circle = TextView(this).apply {
                layoutParams = LinearLayout.LayoutParams(dp(100), dp(100)).apply { gravity = Gravity.CENTER }
                gravity = Gravity.CENTER
                text = "+"
                textSize = 40f
                setTextColor(ContextCompat.getColor(context, R.color.muted_foreground))
                background = addBg
            }
            addAvatar.addView(circle)

            val label = TextView(this).apply {
                text = "Add Profile"
                textSize = 16f
                setTextColor(ContextCompat.getColor(context, R.color.muted_foreground))
                gravity = Gravity.CENTER
                setPadding(0, dp(10), 0, 0)
            }
            addAvatar.addView(label)

            profileRow.addView(addAvatar)
        }

        container.addView(profileRow)
        root.addView(container)
        setContentView(root)
        // Posting defers the focus request until the row is attached and laid out, so the first
        // tile starts with D-pad focus. The ?. skips it if the row has no children.
        profileRow.post { profileRow.getChildAt(0)?.requestFocus() }
    }

    /**
     * Truncates rather than rounds: at density 1.5, dp(3) gives 4 pixels (from 4.5), and at
     * density 2.0, dp(20) gives 40.
     */
    fun dp(value: Int): Int = (density * value).toInt()

    fun chooseProfile(profile: UserProfile) {
        // Only profiles with a non-null pin are prompted. The typed text must equal the stored
        // string exactly.
        if (profile.pin != null) {
            val input = EditText(this).apply {
                hint = "Enter 4-digit PIN"
                inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
                maxLines = 1
                isFocusable = true
                setPadding(32, 24, 32, 24)
            }
            AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                .setTitle("PIN Required")
                .setMessage("Enter PIN for ${profile.name}")
                .setView(input)
                .setPositiveButton("OK") { _, _ ->
                    if (input.text.toString() == profile.pin) {
                        saveProfileSelection(profile)
                    } else {
                        // A wrong PIN closes the dialog and only shows a toast, so the picker
                        // stays open for another try.
                        Toast.makeText(this, "Incorrect PIN", Toast.LENGTH_SHORT).show()
                    }
                }
                .setNegativeButton("Cancel", null)
                .show()
            // Called after show() so the PIN field takes focus inside the visible dialog, ready
            // for remote or keyboard input.
            input.requestFocus()
        } else {
            saveProfileSelection(profile)
        }
    }

    fun showAddProfileDialog() {
        val container = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // These paddings, like those of the fields below, are raw pixels, not converted with
            // dp.
            setPadding(48, 32, 48, 16)
        }
        val nameInput = EditText(this).apply {
            hint = "Profile name"
            inputType = InputType.TYPE_CLASS_TEXT
            isFocusable = true
            setPadding(24, 16, 24, 16)
        }
        container.addView(nameInput)

        val kidsCheck = CheckBox(this).apply {
            text = "Kids profile"
            setTextColor(Color.WHITE)
            isFocusable = true
            setPadding(0, 16, 0, 0)
        }
        container.addView(kidsCheck)

        AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_Alert)
            .setTitle("Add Profile")
            .setView(container)
            .setPositiveButton("Create") { _, _ ->
                val name = nameInput.text.toString().trim()
                // The name is trimmed first, so a whitespace-only entry is rejected and the dialog
                // closes without saving.
                if (name.isBlank()) {
                    Toast.makeText(this, "Name required", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                val newProfile = UserProfile(
                    id = System.currentTimeMillis().toString(),
                    name = name,
                    isKids = kidsCheck.isChecked,
                    avatarIndex = viewModel.profiles.size % UserProfile.AVATAR_COLORS.size,
                )
                // Saving comes before selecting, so the stored list already holds the new profile
                // when the picker finishes.
                viewModel.saveProfile(newProfile)
                saveProfileSelection(newProfile)
            }
            .setNegativeButton("Cancel", null)
            .show()

        nameInput.requestFocus()
    }

    fun saveProfileSelection(profile: UserProfile) {
        // The id is stored under "active_profile_id" with apply(), which updates the in-memory
        // preferences at once and writes to disk in the background.
        viewModel.prefs.edit().putString("active_profile_id", profile.id).apply()
        // The caller sees RESULT_OK only after a profile has been chosen. Cancelling a dialog
        // leaves the picker open and sets no result here.
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Copies the list into an ArrayList before handing it to FirestoreSync.saveProfiles. Being
     * suspend, it must be called from a coroutine.
     */
    suspend fun persistProfiles(profiles: List<UserProfile>) = FirestoreSync.saveProfiles(ArrayList(profiles))

    /**
     * super is not called, so Back never simply closes the picker. It selects the first stored
     * profile, or a default one, through the same PIN check as a tile.
     */
    override fun onBackPressed() {
        // When the store is empty, a default profile is chosen and its id saved, matching the
        // fallback tile shown by buildLayout.
        val defaultProfile = viewModel.profiles.firstOrNull() ?: UserProfile.defaultProfile()
        chooseProfile(defaultProfile)
    }
}
