/*
 * Shows a guided-step screen with two fixed rows, privacy and terms, and opens a web page for
 * whichever row is clicked. onCreateActions gives the rows ids 1 and 2, and onGuidedActionClicked
 * maps those same ids to URLs, so the two places must agree on the ids.
 */
package app.settings

import android.os.Bundle
import android.content.Intent
import android.net.Uri
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidedAction
import androidx.leanback.widget.GuidanceStylist.Guidance
import com.telnenex.lit_iptv.R

class LegalFragment : GuidedStepSupportFragment() {
    override fun onCreateGuidance(savedInstanceState: Bundle?): Guidance {
        // The guidance has only a title, because the description is an empty string and the
        // breadcrumb and icon are both null.
        return Guidance(getString(R.string.settings_legal), "", null, null)
    }

    /**
     * The description texts are only shown; clicks open their own URLs, so editing them does not
     * change where a row leads.
     */
    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        val privacyTitle = getString(R.string.settings_privacy)
        actions.add(
            SettingsAction().apply {
                id = 1L
                title = privacyTitle
                editTitle = null
                description = "mediaplayer.example/privacy"
                editDescription = null
                editingMode = 0
                titleInputType = 524289
                descInputType = 524289
                titleEditInputType = 1
                descEditInputType = 1
                flags = 112
                subActions = null
            })
        val termsTitle = getString(R.string.settings_terms)
        actions.add(
            SettingsAction().apply {
                id = 2L
                title = termsTitle
                editTitle = null
                description = "Google Play Terms"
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

    override fun onGuidedActionClicked(action: GuidedAction) {
        // Any id other than 1 or 2 returns before an intent is built, so a new row does nothing
        // until it is given a URL here.
        val url =
            when (action.id) {
                1L -> "https://www.mediaplayer.example/privacy"
                2L ->
                    "https://play.google.com/intl/en_us/about/play-terms/"

                else -> return
            }
        // startActivity throws when no activity can handle the view intent. The catch swallows
        // that and any other exception, so the click then has no visible effect.
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            // No app available to open the link
        }
    }

}
