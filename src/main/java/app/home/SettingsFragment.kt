/*
 * Builds the Settings tab as a column of hand-made focusable cards, which are cleared and rebuilt
 * on every resume, and hosts the playlist dialogs and source switching those rows lead to. Each
 * service is resolved lazily from Koin through KoinServiceLookup with a fixed index, so nothing is
 * looked up until a row or value lambda first needs it. Clicking a card runs its action, mostly a
 * SettingsClickHandler with a numeric code, and then rereads the card's value lambda.
 * showSourcePicker hands a copy of the stored playlist list and the chosen index to ToggleTask or
 * DeleteConfirmAction.
 */
package app.home

import android.app.AlertDialog
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.leanback.app.GuidedStepSupportFragment
import app.billing2.BillingManager
import app.content.ContentRepository
import app.content.WatchHistoryRepo
import app.data.store.PreferencesStore
import app.firestore.FirestoreSync
import app.player.ConfirmClickListener
import app.player.ToggleTask
import app.settings.MainSettingsFragment
import app.subtitles.OpenSubtitlesClient
import app.subtitles.XtreamRepository
import app.vellavia.AnalyticsLogger
import com.telnenex.lit_iptv.R

/**
 * The Settings tab: one row per SettingsClickHandler code, plus the leanback settings screens
 * (MainSettingsFragment). Services come from Koin through KoinServiceLookup on first use.
 */
class SettingsFragment : Fragment() {

    /**
     * Each index must pair with the type it is cast to; a mismatch throws ClassCastException on
     * first access.
     */
    val settingsStore by lazy { KoinServiceLookup(this, 0)() as PreferencesStore }
    val subscriptionManager by lazy { KoinServiceLookup(this, 1)() as BillingManager }
    val xtreamApi by lazy { KoinServiceLookup(this, 2)() as XtreamRepository }
    val catalog by lazy { KoinServiceLookup(this, 3)() as ContentRepository }
    val historyRepository by lazy { KoinServiceLookup(this, 4)() as WatchHistoryRepo }
    val openSubs by lazy { KoinServiceLookup(this, 5)() as OpenSubtitlesClient }
    // Read as a Lazy by its callers (LoginTask, ToggleTask, DialogClickListener).
    @JvmField val firestoreSync: Lazy<FirestoreSync> = lazy { KoinServiceLookup(this, 6)() as FirestoreSync }
    val analytics by lazy { KoinServiceLookup(this, 7)() as AnalyticsLogger }
    var debugTapCount = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_settings, container, false)

    /** The rows are built again on each resume, so they show the plan and source as they are now. */
    override fun onResume() {
        super.onResume()
        // Clearing first keeps repeated resumes from stacking duplicate rows.
        val rows = requireView().findViewById<LinearLayout>(R.id.settings_rows)
        rows.removeAllViews()
        // Rows built with this helper have a value that defaults to an empty string, which hides
        // their value line, and their clicks go to SettingsClickHandler with the given code.
        fun row(title: String, code: Int, value: () -> String = { "" }) =
            addRow(rows, title, value, SettingsClickHandler(this, code))
        // pro and m3u are read once per resume, so a change in either one alters the row set only
        // on the next resume, although the value lambdas are read again after clicks.
        val pro = subscriptionManager.isPro()
        val m3u = settingsStore.isM3uMode()

        row(if (pro) "Pro subscription" else "Upgrade to Pro", if (pro) 15 else 0) {
            if (pro) "Active" else "Custom lists, profiles, stream checks"
        }
        // Profiles are a Pro feature; without Pro the row leads to the upgrade screen.
        row("Profiles", if (pro) 2 else 10) { if (pro) "Switch or add profiles" else "Pro feature" }
        // M3U mode gets playlist management (code 9) and Xtream sign-in (11), while Xtream mode
        // gets server change (12) and M3U import (13).
        if (m3u) {
            row("Playlists", 9) { "${settingsStore.getM3uPlaylists().size} playlists: enable, delete, import" }
            row("Sign in to an Xtream server", 11)
        } else {
            // With no stored credentials the value is empty, so the line under the title is
            // hidden.
            row("Change server", 12) { xtreamApi.credentials?.server ?: "" }
            row("Import M3U playlist", 13)
        }
        // This lambda calls isMoreM3uMode again rather than using the captured m3u, so after a
        // click the value shows the current source.
        row("Switch source", 14) { if (settingsStore.isM3uMode()) "Now: M3U playlist" else "Now: Xtream server" }
        // This row calls addRow directly, because its action pushes the leanback settings screen
        // instead of passing a code to SettingsClickHandler.
        addRow(rows, "More settings", { "Server, quality, subtitles, EPG, history, legal" }) {
            GuidedStepSupportFragment.add(parentFragmentManager, MainSettingsFragment())
        }
        row("Video quality", 16) { settingsStore.getDefaultQuality() }
        row("Subtitle language", 17) { settingsStore.getSubtitleLanguage() }
        // The row counts as signed in whenever the client holds a non-null token.
        row("OpenSubtitles account", 18) { if (openSubs.token != null) "Signed in" else "Not signed in" }
        // The codes do not follow row order; each number carries its meaning only through
        // SettingsClickHandler.
        row("Clear movie history", 19)
        row("Clear series history", 1)
        row("Clear recent channels", 3)
        row("Clear all history", 4)
        row("Privacy policy", 5)
        row("Terms of service", 6)
        row("Log out", 8)
    }

    /** A focusable card with a title and a value line; the value is read again after each click. */
    private fun addRow(rows: LinearLayout, title: String, value: () -> String, action: () -> Unit) {
        val ctx = requireContext()
        // Both drawables share the card colour and 8 dp corners. Only the focused one adds a 2 dp
        // neon_blue stroke, and both are passed to FocusHighlightListener.
        val normal = GradientDrawable().apply {
            setColor(ContextCompat.getColor(ctx, R.color.bg_card)); cornerRadius = dpToPx(8).toFloat()
        }
        val focused = GradientDrawable().apply {
            setColor(ContextCompat.getColor(ctx, R.color.bg_card)); cornerRadius = dpToPx(8).toFloat()
            setStroke(dpToPx(2), ContextCompat.getColor(ctx, R.color.neon_blue))
        }
        val valueView = TextView(ctx).apply {
            text = value()
            textSize = 13f
            setTextColor(ContextCompat.getColor(ctx, R.color.text_secondary))
            if (text.isEmpty()) visibility = View.GONE
        }
        rows.addView(LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            isFocusable = true
            isClickable = true
            background = normal
            setPadding(dpToPx(20), dpToPx(10), dpToPx(20), dpToPx(10))
            addView(TextView(ctx).apply {
                text = title
                textSize = 16f
                setTextColor(ContextCompat.getColor(ctx, R.color.text_primary))
            })
            addView(valueView)
            onFocusChangeListener = FocusHighlightListener(focused, normal, 0)
            setOnClickListener {
                action()
                // The value is reread only while the fragment is still added, because the action
                // may have detached it before returning.
                if (isAdded) valueView.text = value()
            }
        }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            bottomMargin = dpToPx(8)
        })
    }

    /** Truncates toward zero, like FavouritesFragment's. */
    fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

    /** M3U playlists: pick one to enable, disable or delete it, or add one by URL. */
    fun showSourcePicker() {
        // Each stored playlist is cast to a map, so a non-map entry throws ClassCastException
        // here.
        val playlists = settingsStore.getM3uPlaylists().map { it as Map<*, *> }
        // A name that is missing or not a string becomes "Playlist", and one extra item is
        // appended. For example, two playlists give three items, and i == 2 opens the add-by-URL
        // dialog.
        val names = playlists.map { it["name"] as? String ?: "Playlist" } + "Add playlist by URL"
        AlertDialog.Builder(requireContext(), android.R.style.Theme_DeviceDefault_Dialog_Alert)
            .setTitle("M3U playlists")
            .setItems(names.toTypedArray()) { _, i ->
                if (i < playlists.size) {
                    // A fresh mutable copy of the stored list goes to ToggleTask or
                    // DeleteConfirmAction together with index i, so i must still match the stored
                    // order.
                    val list = ArrayList<Any?>(settingsStore.getM3uPlaylists())
                    // A missing enabled flag counts as enabled, so the first option reads "Disable
                    // playlist". A missing id is passed on as an empty string.
                    val enabled = playlists[i]["enabled"] as? Boolean ?: true
                    AlertDialog.Builder(requireContext(), android.R.style.Theme_DeviceDefault_Dialog_Alert)
                        .setTitle(names[i])
                        .setItems(arrayOf(if (enabled) "Disable playlist" else "Enable playlist", "Delete playlist")) { _, which ->
                            if (which == 0) ToggleTask(list, i, this, enabled).invoke()
                            else DeleteConfirmAction(this, names[i], playlists[i]["id"] as? String ?: "", list, i).invoke()
                        }
                        .show()
                } else {
                    // ConfirmClickListener gets the EditText itself, so the URL is read when
                    // Import is pressed, not when the dialog opens.
                    val input = EditText(requireContext()).apply { hint = "http://host/playlist.m3u" }
                    AlertDialog.Builder(requireContext(), android.R.style.Theme_DeviceDefault_Dialog_Alert)
                        .setTitle("Add playlist")
                        .setView(input)
                        .setPositiveButton("Import", ConfirmClickListener(input, this, 2))
                        .setNegativeButton("Cancel", null)
                        .show()
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /** Sets the mode, clears the catalogue and restarts MainActivity (SourceSwitchListener). */
    fun switchSource(useM3u: Boolean) = SourceSwitchListener(this, useM3u).onClick(null, 0)

    /** Downloads and parses the playlist, then restarts MainActivity in M3U mode. */
    suspend fun importPlaylist(url: String) = PlaylistImportTask(url, this).run()
}
