package app.settings

import android.content.Intent
import android.net.Uri
import app.settings.SettingsStep as GuidedStepSupportFragment
import app.settings.SettingsAction as GuidedAction
import app.billing.GuidanceContent
import com.telnenex.lit_iptv.R

class LegalFragment : GuidedStepSupportFragment() {
    override fun p(): GuidanceContent {
        return GuidanceContent(getString(R.string.settings_legal), "")
    }

    /**
     * The c texts are only shown; q opens its own URLs, so editing c does not change where a row
     * leads.
     */
    override fun n(actions: ArrayList<GuidedAction>) {
        requireContext()
        val privacyTitle = getString(R.string.settings_privacy)
        actions.add(
            GuidedAction().apply {
                a = 1L
                b = privacyTitle
                e = null
                c = "mediaplayer.example/privacy"
                f = null
                g = 0
                h = 524289
                i = 524289
                j = 1
                k = 1
                d = 112
                l = null
            })
        requireContext()
        val termsTitle = getString(R.string.settings_terms)
        actions.add(
            GuidedAction().apply {
                a = 2L
                b = termsTitle
                e = null
                c = "Google Play Terms"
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

    override fun q(action: GuidedAction) {
        // Any other id returns before an intent is built.
        val url =
            when (action.a) {
                1L -> "https://www.mediaplayer.example/privacy"
                2L ->
                    "https://play.google.com/intl/en_us/about/play-terms/"

                else -> return
            }
        // With no app to handle ACTION_VIEW, startActivity throws, and the catch leaves the tap
        // without effect.
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            // No app available to open the link
        }
    }

}
