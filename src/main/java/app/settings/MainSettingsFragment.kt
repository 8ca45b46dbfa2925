/*
 * Builds the top-level leanback settings screen and routes clicks on its rows. onCreateActions
 * reads subscription state, profiles, stored server credentials and preferences through three
 * lazily created dependencies, and shows the current value of each in a row description.
 * onGuidedActionClicked then dispatches on the numeric row id to launch an activity, push another
 * guided-step fragment or act in place. Row ids, not list positions, link the two methods, so an
 * id added in one needs a matching branch in the other. tapCount is the only state kept between
 * clicks.
 */
package app.settings

import android.os.Bundle
import androidx.leanback.widget.GuidanceStylist.Guidance
import app.main.tasks.DependencyFactory

import android.content.Context
import android.content.Intent
import android.widget.Toast

import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidedAction

import com.telnenex.lit_iptv.R
import com.telnenex.lit_iptv.ui.auth.LoginActivity
import com.telnenex.lit_iptv.ui.profile.ProfilePickerActivity
import com.telnenex.lit_iptv.ui.upgrade.UpgradeActivity

class MainSettingsFragment : GuidedStepSupportFragment() {

    /**
     * Counts clicks on the version row (id 8). It is not saved in the bundle, so a recreated
     * fragment starts again at zero.
     */
    var tapCount = 0
    /**
     * Created on first use rather than at construction, because requireContext() throws until the
     * fragment is attached; the first access is in onCreateActions.
     */
    private val settingsRepo by lazy { DependencyFactory.provideSettingsRepository(requireContext()) }
    private val subscriptionProvider by lazy { DependencyFactory.provideSubscriptionProvider(requireContext()) }
    private val credentialsStore by lazy { DependencyFactory.provideCredentialsStore(requireContext()) }

    override fun onCreateGuidance(savedInstanceState: Bundle?): Guidance {
        return Guidance(
            getString(R.string.settings),
            "Manage your account and preferences",
            null,
            null,
        )
    }

    override fun onCreateActions(list: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        // Read once per build; every label below and whether the Profiles row appears come from
        // this snapshot, so later changes show only when the actions are rebuilt.
        val subState = subscriptionProvider.prefs.getSubscriptionState()

        // Subscription status
        val subLabel = if (subState.isPro) {
            // Lifetime is checked before the debug override, and both before days remaining, so a
            // lifetime user with the override on still sees the lifetime label; daysRemaining is
            // converted to Int to fill the format argument.
            if (subState.isLifetime) getString(R.string.status_lifetime_label)
            else if (subState.isDebugOverride) getString(R.string.debug_pro_status)
            else getString(R.string.active_days_remaining, subState.daysRemaining.toInt())
        } else {
            getString(R.string.free_plan)
        }
        val ctx: Context = requireContext()

        // The title string depends on isPro, but either way the row keeps id 1 and opens
        // UpgradeActivity.
        list.add(SettingsAction().apply {
            id = 1L
            title = ctx.getString(
                if (subState.isPro) R.string.manage_subscription else R.string.make_current_sub
            )
            editTitle = null
            description = subLabel
            editDescription = null
            editingMode = 0
            titleInputType = 524289
            descInputType = 524289
            titleEditInputType = 1
            descEditInputType = 1
            flags = 112
            subActions = null
        })

        // Profile indicator
        if (subState.isPro) {
            // getActiveProfileId() is called inside the lambda, once per profile checked; with no
            // match the name falls back to "Main", e.g. "Active: Main · 3 profiles". The row
            // exists only for Pro users, so id 10 is clickable only then.
            val activeProfile = settingsRepo.profiles.find { it.id == settingsRepo.getActiveProfileId() }
            val profileName = activeProfile?.name ?: "Main"
            val profileSummary = "Active: $profileName · ${settingsRepo.profiles.size} profiles"
            list.add(SettingsAction().apply {
                id = 10L
                title = "Profiles"
                editTitle = null
                description = profileSummary
                editDescription = null
                editingMode = 0
                titleInputType = 524289
                descInputType = 524289
                titleEditInputType = 1
                descEditInputType = 1
                flags = 112
                subActions = null
            })
        }

        // Server info
        val credentials = credentialsStore.credentials
        // With no stored credentials, the row shows the not-configured string instead of a server.
        val serverLabel = credentials?.server ?: getString(R.string.not_configured)
        list.add(SettingsAction().apply {
            id = 2L
            title = ctx.getString(R.string.setup_server)
            editTitle = null
            description = serverLabel
            editDescription = null
            editingMode = 0
            titleInputType = 524289
            descInputType = 524289
            titleEditInputType = 1
            descEditInputType = 1
            flags = 112
            subActions = null
        })

        // Quality preference
        list.add(SettingsAction().apply {
            id = 3L
            title = ctx.getString(R.string.video_quality)
            // Read while the row is built, e.g. "Quality: HD"; QualitySettingsFragment updates
            // only its own row, so this text changes when these actions are rebuilt.
            val currentQuality = settingsRepo.getDefaultQuality()
            editTitle = null
            description = "Quality: $currentQuality"
            editDescription = null
            editingMode = 0
            titleInputType = 524289
            descInputType = 524289
            titleEditInputType = 1
            descEditInputType = 1
            flags = 112
            subActions = null
        })

        // Subtitles preference
        list.add(SettingsAction().apply {
            id = 4L
            title = ctx.getString(R.string.subtitles)
            editTitle = null
            description = "Language, OpenSubtitles account"
            editDescription = null
            editingMode = 0
            titleInputType = 524289
            descInputType = 524289
            titleEditInputType = 1
            descEditInputType = 1
            flags = 112
            subActions = null
        })

        // EPG settings
        list.add(SettingsAction().apply {
            id = 5L
            title = ctx.getString(R.string.epg_settings)
            // The elvis fallback keeps the text at "Update interval: 24h" even if getString
            // returns null; the value is shown as stored and is not parsed.
            val epgInterval = settingsRepo.prefs.getString("epg_interval", "24") ?: "24"
            editTitle = null
            description = "Update interval: ${epgInterval}h"
            editDescription = null
            editingMode = 0
            titleInputType = 524289
            descInputType = 524289
            titleEditInputType = 1
            descEditInputType = 1
            flags = 112
            subActions = null
        })

        // Watch history
        list.add(SettingsAction().apply {
            id = 6L
            title = ctx.getString(R.string.watch_history)
            editTitle = null
            description = "Clear watch history"
            editDescription = null
            editingMode = 0
            titleInputType = 524289
            descInputType = 524289
            titleEditInputType = 1
            descEditInputType = 1
            flags = 112
            subActions = null
        })

        // Legal
        list.add(SettingsAction().apply {
            id = 7L
            title = ctx.getString(R.string.legal)
            editTitle = null
            description = "Privacy policy, terms"
            editDescription = null
            editingMode = 0
            titleInputType = 524289
            descInputType = 524289
            titleEditInputType = 1
            descEditInputType = 1
            flags = 112
            subActions = null
        })

        // Logout
        list.add(SettingsAction().apply {
            // Listed before the version row but given id 9; on-screen order follows list order,
            // while clicks are matched by id.
            id = 9L
            title = ctx.getString(R.string.logout)
            editTitle = null
            description = "Sign out of current server"
            editDescription = null
            editingMode = 0
            titleInputType = 524289
            descInputType = 524289
            titleEditInputType = 1
            descEditInputType = 1
            flags = 112
            subActions = null
        })

        // Version / debug menu
        val debugLabel = if (subState.isDebugOverride) "(Debug Pro)" else ""
        list.add(SettingsAction().apply {
            // The only row with flags 120 rather than 112; clicks on it drive the tap counter
            // below.
            id = 8L
            title = "Vistaplay v1.0.4-tv"
            editTitle = null
            description = debugLabel
            editDescription = null
            editingMode = 0
            titleInputType = 524289
            descInputType = 524289
            titleEditInputType = 1
            descEditInputType = 1
            flags = 120
            subActions = null
        })
    }

    override fun onGuidedActionClicked(action: GuidedAction) {
        // Each branch matches an id set in onCreateActions; any other id falls through with no
        // effect.
        when (action.id) {
            1L -> {
                val intent = Intent(requireContext(), UpgradeActivity::class.java)
                startActivity(intent)
            }
            10L -> {
                val intent = Intent(requireContext(), ProfilePickerActivity::class.java)
                startActivity(intent)
            }
            2L -> {
                // GuidedStepSupportFragment.add stacks the new step over this one on the parent
                // manager, so Back returns here.
                GuidedStepSupportFragment.add(parentFragmentManager, ServerSettingsFragment())
            }
            3L -> {
                GuidedStepSupportFragment.add(parentFragmentManager, QualitySettingsFragment())
            }
            4L -> {
                GuidedStepSupportFragment.add(parentFragmentManager, SubtitlesFragment())
            }
            6L -> {
                GuidedStepSupportFragment.add(parentFragmentManager, WatchHistoryFragment())
            }
            7L -> {
                GuidedStepSupportFragment.add(parentFragmentManager, LegalFragment())
            }
            9L -> {
                // Logout
                credentialsStore.credentials = null
                credentialsStore.accountInfo = null
                credentialsStore.serverInfo = null
                // Clear saved credentials too
                settingsRepo.prefs.edit().remove("xtream_credentials").apply()
                val intent = Intent(requireContext(), LoginActivity::class.java)
                startActivity(intent)
                // Finishing the host activity takes settings off the back stack, so Back from the
                // login screen does not return here.
                requireActivity().finish()
            }
            8L -> {
                // Seven taps on the version entry toggle the debug Pro override
                tapCount++
                if (tapCount >= 7) {
                    // Reset before toggling so the next seven taps toggle again. Taps 1–3 show
                    // nothing, taps 4–6 show how many remain, and tap 7 flips the flag.
                    tapCount = 0
                    subscriptionProvider.prefs.let { prefs ->
                        val current = prefs.getSubscriptionState()
                        // copy keeps every other subscription field and inverts only
                        // isDebugOverride.
                        prefs.saveSubscriptionState(current.copy(
                            isDebugOverride = !current.isDebugOverride
                        ))
                        // Read again after saving, so the toast reports the state that
                        // getSubscriptionState returns rather than the locally computed copy.
                        val updated = subscriptionProvider.prefs.getSubscriptionState()
                        Toast.makeText(
                            requireContext(),
                            if (updated.isDebugOverride) "Debug Pro enabled" else "Debug Pro disabled",
                            Toast.LENGTH_SHORT,
                        ).show()
                    }
                } else if (tapCount >= 4) {
                    // Reached when tapCount is 4, 5 or 6, which shows 3, 2 or 1 remaining taps.
                    Toast.makeText(
                        requireContext(),
                        "${7 - tapCount} taps to toggle debug Pro",
                        Toast.LENGTH_SHORT,
                    ).show()
                }
            }
        }
    }
}
