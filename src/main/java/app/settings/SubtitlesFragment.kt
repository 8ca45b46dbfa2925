/*
 * Lets the user pick a preferred subtitle language from a fixed list and shows the configured
 * OpenSubtitles username. The language row carries sub-rows built from parallel name and code
 * arrays. Choosing a sub-row in onSubGuidedActionClicked stores its code in preferences and
 * rewrites the parent row's description. The account row is only displayed and has no click
 * handling here.
 */
package app.settings

import android.os.Bundle
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidedAction
import androidx.leanback.widget.GuidanceStylist.Guidance
import app.data.store.PreferencesStore
import com.telnenex.lit_iptv.R
import org.koin.java.KoinJavaComponent

class SubtitlesFragment : GuidedStepSupportFragment() {
    private val settingsPreferences by lazy { KoinJavaComponent.get<PreferencesStore>(PreferencesStore::class.java) }

    override fun onCreateGuidance(savedInstanceState: Bundle?): Guidance {
        return Guidance(getString(R.string.settings_subtitles), "Subtitle preferences", null, null)
    }

    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        // langs and codes are parallel arrays in the same order, and onSubGuidedActionClicked
        // declares its own copies, so all four must change together.
        val langs = arrayOf("English", "Spanish", "French", "German", "Arabic", "Portuguese", "Hindi", "Chinese")
        val codes = arrayOf("en", "es", "fr", "de", "ar", "pt", "hi", "zh")
        // A stored code that is not in the list, or no code at all, makes indexOf return -1. That
        // falls back to index 0, so the row shows English.
        val currentIndex = codes.indexOf(settingsPreferences.getSubtitleLanguage()).takeIf { it >= 0 } ?: 0
        val currentLang = langs[currentIndex]

        // getSubtitleLanguage is read again for each sub-row to decide which one is checked. A
        // code outside the list therefore leaves every sub-row unchecked, even though the parent
        // row says English.
        val languageActions = ArrayList(langs.mapIndexed { index, name ->
            // The low bit marks the currently selected language as checked
            val rowFlags = (if (codes[index] == settingsPreferences.getSubtitleLanguage()) 1 else 0) or 112
            SettingsAction().apply {
                // Sub-row ids start at 100 and onSubGuidedActionClicked maps them back by subtracting
                // 100, so 104 gives index 4, code "ar", label "Arabic".
                id = 100L + index
                title = name
                editTitle = null
                description = null
                editDescription = null
                editingMode = 0
                titleInputType = 524289
                descInputType = 524289
                titleEditInputType = 1
                descEditInputType = 1
                flags = rowFlags
                subActions = null
            }
        })

        actions.add(
            SettingsAction().apply {
                id = 1L
                title = "Preferred Language"
                editTitle = null
                description = currentLang
                editDescription = null
                editingMode = 0
                titleInputType = 524289
                descInputType = 524289
                titleEditInputType = 1
                descEditInputType = 1
                flags = 112
                subActions = languageActions
            })

        // A null username shows the placeholder text instead.
        val accountName = settingsPreferences.getOpensubUsername() ?: "Not configured"
        actions.add(
            SettingsAction().apply {
                id = 2L
                title = "OpenSubtitles Account"
                editTitle = null
                description = accountName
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

    override fun onSubGuidedActionClicked(action: GuidedAction): Boolean {
        val codes = arrayOf("en", "es", "fr", "de", "ar", "pt", "hi", "zh")
        val langs = arrayOf("English", "Spanish", "French", "German", "Arabic", "Portuguese", "Hindi", "Chinese")
        // Ids below 100 or above 107 give an index outside codes.indices. They are ignored, but
        // true is still returned.
        val idx = (action.id - 100).toInt()
        if (idx in codes.indices) {
            // The code is written straight to the "subtitle_language" key rather than through a
            // PreferencesStore setter. That key must match what getSubtitleLanguage reads, or the
            // choice will not show as current when the screen is rebuilt.
            settingsPreferences.prefs.edit().putString("subtitle_language", codes[idx]).apply()
            // Throws if no row with id 1 exists, so that row must stay in onCreateActions.
            findActionById(1L)!!.description = langs[idx]
            // Only the parent row's description is changed in place, and notifyActionChanged
            // redraws the row at that position.
            notifyActionChanged(findActionPositionById(1L))
        }
        // Returning true tells the leanback fragment to collapse the sub-row list after a pick.
        return true
    }

}
