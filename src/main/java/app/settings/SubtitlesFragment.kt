package app.settings

import app.settings.SettingsStep as GuidedStepSupportFragment
import app.settings.SettingsAction as GuidedAction
import app.billing.GuidanceContent
import app.data.store.PreferencesStore
import com.telnenex.lit_iptv.R
import org.koin.java.KoinJavaComponent

class SubtitlesFragment : GuidedStepSupportFragment() {
    private val settingsPreferences by lazy { KoinJavaComponent.get<PreferencesStore>(PreferencesStore::class.java) }

    override fun p(): GuidanceContent {
        return GuidanceContent(getString(R.string.settings_subtitles), "Subtitle preferences")
    }

    override fun n(actions: ArrayList<GuidedAction>) {
        // langs and codes are parallel arrays in the same order, and s declares its own copies, so
        // all four must change together.
        val langs = arrayOf("English", "Spanish", "French", "German", "Arabic", "Portuguese", "Hindi", "Chinese")
        val codes = arrayOf("en", "es", "fr", "de", "ar", "pt", "hi", "zh")
        // A saved code that is not in the list falls back to index 0, so English is shown as
        // current, though no sub-row gets the checked bit.
        val currentIndex = codes.indexOf(settingsPreferences.getSubtitleLanguage()).takeIf { it >= 0 } ?: 0
        requireContext()
        val currentLang = langs[currentIndex]

        val languageActions = ArrayList(langs.mapIndexed { index, name ->
            requireContext()
            // The low bit marks the currently selected language as checked
            val flags = (if (codes[index] == settingsPreferences.getSubtitleLanguage()) 1 else 0) or 112
            GuidedAction().apply {
                // Sub-row ids start at 100 and s maps them back by subtracting 100, so 104 gives
                // index 4, code "ar", label "Arabic".
                a = 100L + index
                b = name
                e = null
                c = null
                f = null
                g = 0
                h = 524289
                i = 524289
                j = 1
                k = 1
                d = flags
                l = null
            }
        })

        actions.add(
            GuidedAction().apply {
                a = 1L
                b = "Preferred Language"
                e = null
                c = currentLang
                f = null
                g = 0
                h = 524289
                i = 524289
                j = 1
                k = 1
                d = 112
                l = languageActions
            })

        requireContext()
        val accountName = settingsPreferences.getOpensubUsername() ?: "Not configured"
        actions.add(
            GuidedAction().apply {
                a = 2L
                b = "OpenSubtitles Account"
                e = null
                c = accountName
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

    override fun s(action: GuidedAction) {
        val codes = arrayOf("en", "es", "fr", "de", "ar", "pt", "hi", "zh")
        val langs = arrayOf("English", "Spanish", "French", "German", "Arabic", "Portuguese", "Hindi", "Chinese")
        val idx = (action.a - 100).toInt()
        // Ids outside 100 to 107, such as 1 or 2, give an index out of range and are ignored.
        if (idx in codes.indices) {
            // apply() writes the preference asynchronously; only the label of row 1 is refreshed
            // right away.
            settingsPreferences.prefs.edit().putString("subtitle_language", codes[idx]).apply()
            // Throws if no row with id 1 exists, so that row must stay in n.
            j(1L)!!.c = langs[idx]
            e?.notifyItemChanged(k(1L))
        }
    }

}
