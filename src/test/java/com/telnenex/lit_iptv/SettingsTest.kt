/*
 * Exercises the settings tab of the main screen: stepping row values, logging out, switching
 * source mode, and editing the server in the detailed settings screens. Each test starts from
 * settingsTab, which signs in, opens the tab and waits for its rows. Results are checked through
 * the saved preferences rather than only through the screen.
 */
package com.telnenex.lit_iptv

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.data.store.PreferencesStore
import app.settings.MainSettingsFragment
import app.settings.ServerSettingsFragment
import com.telnenex.lit_iptv.ui.auth.LoginActivity
import com.telnenex.lit_iptv.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest : AppTestBase() {
    private fun settingsTab(): MainActivity {
        val main = signedIn()
        main.selectTab(6)
        idleUntil { screen(main).contains("Video quality") }
        return main
    }

    private fun clickRow(activity: Activity, title: String) = clickText(activity, title)

    /**
     * Being a getter, this builds a new store on each access, so every read reflects what has been
     * saved by then.
     */
    private val prefs get() = PreferencesStore(RuntimeEnvironment.getApplication())

    @Test
    fun qualityAndLanguageRowsSaveAndShowTheNextValue() {
        val main = settingsTab()
        clickRow(main, "Video quality")
        clickRow(main, "Subtitle language")
        // A single click on each row moves it to its next value, which is SD for quality and es
        // for subtitle language.
        assertEquals("SD", prefs.getDefaultQuality())
        assertEquals("es", prefs.getSubtitleLanguage())
        assertTrue(screen(main).contains("SD") && screen(main).contains("es"))
    }

    @Test
    fun logOutReturnsToTheLoginScreenWithNothingSaved() {
        val main = settingsTab()
        clickRow(main, "Log out")
        // started() fails unless the login screen was launched. Both the current and the recent
        // credentials must then be cleared.
        started(main, LoginActivity::class.java)
        assertNull(prefs.getCredentials())
        assertTrue(prefs.getRecentCredentials().isEmpty())
    }

    @Test
    fun switchingSourceRestartsInTheOtherMode() {
        val main = settingsTab()
        clickRow(main, "Switch source")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { true }
        assertTrue(prefs.isM3uMode())
    }

    @Test
    fun theServerScreenRefusesBadInputAndReconnectsToAGoodServer() {
        val main = settingsTab()
        clickRow(main, "More settings")
        val settings = main.supportFragmentManager.fragments.filterIsInstance<MainSettingsFragment>().single()
        // The leanback guided-step fragments are driven by calling onGuidedActionClicked with
        // actions looked up by id, instead of clicking their views.
        settings.onGuidedActionClicked(settings.findActionById(2L)!!)
        idleUntil { main.supportFragmentManager.fragments.any { it is ServerSettingsFragment } }
        val server = main.supportFragmentManager.fragments.filterIsInstance<ServerSettingsFragment>().single()
        // The value written to action 10's description is what the save reads. A value that is not
        // a URL makes it show setup_error_url.
        server.findActionById(10L)!!.description = "not a url"
        // Action 20 may be among the main actions or the button actions, so both lookups are
        // tried.
        server.onGuidedActionClicked(server.findActionById(20L) ?: server.findButtonActionById(20L))
        idleUntil { true }
        assertEquals(main.getString(R.string.setup_error_url), ShadowToast.getTextOfLatestToast())
        server.findActionById(10L)!!.description = xtream().url()
        server.onGuidedActionClicked(server.findActionById(20L) ?: server.findButtonActionById(20L))
        // With a good server the fragment closes and the saved credentials take the new server.
        idleUntil { !server.isAdded }
        assertEquals(xtream().url(), prefs.getCredentials()!!.server)
    }
}
