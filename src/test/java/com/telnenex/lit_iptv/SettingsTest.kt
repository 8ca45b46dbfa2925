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
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.inputServer).setText(xtream().url())
        login.findViewById<EditText>(R.id.inputUsername).setText("demo")
        login.findViewById<EditText>(R.id.inputPassword).setText("demo123")
        login.findViewById<Button>(R.id.btnConnect).performClick()
        idleUntil { login.isFinishing }
        val main = started(login, MainActivity::class.java)
        idleUntil { main.findViewById<View>(R.id.main_layout).isShown }
        main.selectTab(6)
        idleUntil { screen(main).contains("Video quality") }
        return main
    }

    private fun clickRow(activity: Activity, title: String) = clickText(activity, title)

    private val prefs get() = PreferencesStore(RuntimeEnvironment.getApplication())

    @Test
    fun qualityAndLanguageRowsSaveAndShowTheNextValue() {
        val main = settingsTab()
        clickRow(main, "Video quality")
        clickRow(main, "Subtitle language")
        assertEquals("SD", prefs.getDefaultQuality())
        assertEquals("es", prefs.getSubtitleLanguage())
        assertTrue(screen(main).contains("SD") && screen(main).contains("es"))
    }

    @Test
    fun logOutReturnsToTheLoginScreenWithNothingSaved() {
        val main = settingsTab()
        clickRow(main, "Log out")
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
        settings.q(settings.j(2L)!!)
        idleUntil { main.supportFragmentManager.fragments.any { it is ServerSettingsFragment } }
        val server = main.supportFragmentManager.fragments.filterIsInstance<ServerSettingsFragment>().single()
        server.j(10L)!!.c = "not a url"
        server.q(server.j(20L) ?: server.findButtonActionById(20L) as app.settings.SettingsAction)
        idleUntil { true }
        assertEquals(main.getString(R.string.setup_error_url), ShadowToast.getTextOfLatestToast())
        server.j(10L)!!.c = xtream().url()
        server.q(server.j(20L) ?: server.findButtonActionById(20L) as app.settings.SettingsAction)
        idleUntil { !server.isAdded }
        assertEquals(xtream().url(), prefs.getCredentials()!!.server)
    }
}
