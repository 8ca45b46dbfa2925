package app.settings

import app.billing.GuidanceContent
import app.main.tasks.DependencyFactory

import android.content.Context
import android.content.Intent
import android.widget.Toast

import app.settings.SettingsStep as d_2
import app.settings.SettingsAction as x_2

import com.telnenex.lit_iptv.R
import com.telnenex.lit_iptv.ui.auth.LoginActivity
import com.telnenex.lit_iptv.ui.profile.ProfilePickerActivity
import com.telnenex.lit_iptv.ui.upgrade.UpgradeActivity

class MainSettingsFragment : d_2() {

    var tapCount = 0
    private val settingsRepo by lazy { DependencyFactory.provideSettingsRepository(requireContext()) }
    private val subscriptionProvider by lazy { DependencyFactory.provideSubscriptionProvider(requireContext()) }
    private val credentialsStore by lazy { DependencyFactory.provideCredentialsStore(requireContext()) }

    override fun p(): GuidanceContent {
        return GuidanceContent(
            getString(R.string.settings),
            "Manage your account and preferences",
        )
    }

    override fun n(list: ArrayList<x_2>) {
        val subState = subscriptionProvider.prefs.getSubscriptionState()

        // Subscription status
        val subLabel = if (subState.isPro) {
            if (subState.isLifetime) getString(R.string.status_lifetime_label)
            else if (subState.isDebugOverride) getString(R.string.debug_pro_status)
            else getString(R.string.active_days_remaining, subState.daysRemaining.toInt())
        } else {
            getString(R.string.free_plan)
        }
        val ctx: Context = requireContext()

        list.add(x_2().apply {
            a = -1L
            ArrayList<Any>()
            a = 1L
            b = ctx.getString(
                if (subState.isPro) R.string.manage_subscription else R.string.make_current_sub
            )
            e = null
            c = subLabel
            f = null
            g = 0
            h = 524289
            i = 524289
            j = 1
            k = 1
            d = 112
            l = null
        })

        // Profile indicator
        if (subState.isPro) {
            val activeProfile = settingsRepo.profiles.find { it.id == settingsRepo.getActiveProfileId() }
            val profileName = activeProfile?.name ?: "Main"
            val profileSummary = "Active: $profileName · ${settingsRepo.profiles.size} profiles"
            requireContext()
            list.add(x_2().apply {
                a = -1L
                ArrayList<Any>()
                a = 10L
                b = "Profiles"
                e = null
                c = profileSummary
                f = null
                g = 0
                h = 524289
                i = 524289
                j = 1
                k = 1
                d = 112
                l = null
            })
        }

        // Server info
        val credentials = credentialsStore.credentials
        val serverLabel = credentials?.server ?: getString(R.string.not_configured)
        requireContext()
        list.add(x_2().apply {
            a = -1L
            ArrayList<Any>()
            a = 2L
            b = ctx.getString(R.string.setup_server)
            e = null
            c = serverLabel
            f = null
            g = 0
            h = 524289
            i = 524289
            j = 1
            k = 1
            d = 112
            l = null
        })

        // Quality preference
        requireContext()
        list.add(x_2().apply {
            a = -1L
            ArrayList<Any>()
            a = 3L
            b = ctx.getString(R.string.video_quality)
            val currentQuality = settingsRepo.getDefaultQuality()
            e = null
            c = "Quality: $currentQuality"
            f = null
            g = 0
            h = 524289
            i = 524289
            j = 1
            k = 1
            d = 112
            l = null
        })

        // Subtitles preference
        requireContext()
        list.add(x_2().apply {
            a = -1L
            ArrayList<Any>()
            a = 4L
            b = ctx.getString(R.string.subtitles)
            e = null
            c = "Language, OpenSubtitles account"
            f = null
            g = 0
            h = 524289
            i = 524289
            j = 1
            k = 1
            d = 112
            l = null
        })

        // EPG settings
        requireContext()
        list.add(x_2().apply {
            a = -1L
            ArrayList<Any>()
            a = 5L
            b = ctx.getString(R.string.epg_settings)
            val epgInterval = settingsRepo.prefs.getString("epg_interval", "24") ?: "24"
            e = null
            c = "Update interval: ${epgInterval}h"
            f = null
            g = 0
            h = 524289
            i = 524289
            j = 1
            k = 1
            d = 112
            l = null
        })

        // Watch history
        requireContext()
        list.add(x_2().apply {
            a = -1L
            ArrayList<Any>()
            a = 6L
            b = ctx.getString(R.string.watch_history)
            e = null
            c = "Clear watch history"
            f = null
            g = 0
            h = 524289
            i = 524289
            j = 1
            k = 1
            d = 112
            l = null
        })

        // Legal
        requireContext()
        list.add(x_2().apply {
            a = -1L
            ArrayList<Any>()
            a = 7L
            b = ctx.getString(R.string.legal)
            e = null
            c = "Privacy policy, terms"
            f = null
            g = 0
            h = 524289
            i = 524289
            j = 1
            k = 1
            d = 112
            l = null
        })

        // Logout
        requireContext()
        list.add(x_2().apply {
            a = -1L
            ArrayList<Any>()
            a = 9L
            b = ctx.getString(R.string.logout)
            e = null
            c = "Sign out of current server"
            f = null
            g = 0
            h = 524289
            i = 524289
            j = 1
            k = 1
            d = 112
            l = null
        })

        // Version / debug menu
        requireContext()
        val debugLabel = if (subState.isDebugOverride) "(Debug Pro)" else ""
        list.add(x_2().apply {
            a = -1L
            ArrayList<Any>()
            a = 8L
            b = "Vistaplay v1.0.4-tv"
            e = null
            c = debugLabel
            f = null
            g = 0
            h = 524289
            i = 524289
            j = 1
            k = 1
            d = 120
            l = null
        })
    }

    override fun q(action: x_2) {
        when (action.a) {
            1L -> {
                val intent = Intent(requireContext(), UpgradeActivity::class.java)
                startActivity(intent)
            }
            10L -> {
                val intent = Intent(requireContext(), ProfilePickerActivity::class.java)
                startActivity(intent)
            }
            2L -> {
                d_2.i(parentFragmentManager, ServerSettingsFragment())
            }
            3L -> {
                d_2.i(parentFragmentManager, QualitySettingsFragment())
            }
            4L -> {
                d_2.i(parentFragmentManager, SubtitlesFragment())
            }
            6L -> {
                d_2.i(parentFragmentManager, WatchHistoryFragment())
            }
            7L -> {
                d_2.i(parentFragmentManager, LegalFragment())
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
                requireActivity().finish()
            }
            8L -> {
                // Seven taps on the version entry toggle the debug Pro override
                tapCount++
                if (tapCount >= 7) {
                    tapCount = 0
                    subscriptionProvider.prefs.let { prefs ->
                        val current = prefs.getSubscriptionState()
                        prefs.saveSubscriptionState(current.copy(
                            isDebugOverride = !current.isDebugOverride
                        ))
                        val updated = subscriptionProvider.prefs.getSubscriptionState()
                        Toast.makeText(
                            requireContext(),
                            if (updated.isDebugOverride) "Debug Pro enabled" else "Debug Pro disabled",
                            Toast.LENGTH_SHORT,
                        ).show()
                    }
                } else if (tapCount >= 4) {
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
