/*
 * Robolectric tests of LoginActivity's Xtream path. A good login against the test server finishes
 * the login screen and opens MainActivity with all seven tabs, and a saved recent server fills the
 * form. Empty fields, a malformed server or a wrong password keep the user on the login screen
 * with an error. The login helper fills and submits the form the way a user would and returns
 * without waiting, so each test polls for or checks its own outcome.
 */
package com.telnenex.lit_iptv

import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import app.data.store.PreferencesStore
import com.telnenex.lit_iptv.data.model.XtreamCredentials
import com.telnenex.lit_iptv.ui.auth.LoginActivity
import com.telnenex.lit_iptv.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class XtreamLoginTest : AppTestBase() {
    /**
     * Clicks modeXtream before filling the three inputs and pressing btnConnect; it returns at
     * once, leaving any error or server reply to the caller's checks.
     */
    private fun login(server: String, user: String, pass: String): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<Button>(R.id.modeXtream).performClick()
        login.findViewById<EditText>(R.id.inputServer).setText(server)
        login.findViewById<EditText>(R.id.inputUsername).setText(user)
        login.findViewById<EditText>(R.id.inputPassword).setText(pass)
        login.findViewById<Button>(R.id.btnConnect).performClick()
        return login
    }

    @Test
    fun aCatalogueUserLogsInAndTheMainScreenLoadsTheTabs() {
        val login = login(xtream().url(), "demo", "demo123")
        idleUntil { login.isFinishing }
        val main = started(login, MainActivity::class.java)
        idleUntil { main.findViewById<android.view.View>(R.id.main_layout).isShown }
        for (tab in listOf("Home", "Live TV", "Movies", "Series", "Favourites", "Search", "Settings")) assertTrue(screen(main).contains(tab))
        main.findViewById<android.view.View>(R.id.profile_button).performClick()
        // The profile button starts ProfilePickerActivity for a result with request code 2001.
        // Sending back RESULT_OK with no data lets the main screen go on, and the Movies tab
        // (index 2) then shows the catalogue.
        val picker = shadowOf(main).nextStartedActivityForResult
        assertEquals(2001, picker.requestCode)
        assertEquals(com.telnenex.lit_iptv.ui.profile.ProfilePickerActivity::class.java.name, picker.intent.component!!.className)
        shadowOf(main).receiveResult(picker.intent, android.app.Activity.RESULT_OK, null)
        main.selectTab(2)
        idleUntil { screen(main).contains("Night Runner") }
    }

    @Test
    fun aRecentServerButtonFillsTheForm() {
        PreferencesStore(RuntimeEnvironment.getApplication()).addRecentCredentials(XtreamCredentials("http://tv.example:8080", "anna", "pw1"))
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // After modeBack is clicked, the first child of recentList is a Button for the one saved
        // entry. Clicking it fills the server and password inputs with that entry's values.
        login.findViewById<Button>(R.id.modeBack).performClick()
        val recent = login.findViewById<LinearLayout>(R.id.recentList).getChildAt(0) as Button
        recent.performClick()
        assertEquals("http://tv.example:8080", login.findViewById<EditText>(R.id.inputServer).text.toString())
        assertEquals("pw1", login.findViewById<EditText>(R.id.inputPassword).text.toString())
    }

    @Test
    fun emptyFieldsAndAnInvalidServerAreRefused() {
        // Both messages are checked right after the click, with no idleUntil, so they must already
        // be on screen when performClick returns.
        assertTrue(screen(login("", "demo", "demo123")).contains(RuntimeEnvironment.getApplication().getString(R.string.error_empty_fields)))
        assertTrue(screen(login("not a server", "demo", "demo123")).contains(RuntimeEnvironment.getApplication().getString(R.string.error_invalid_server)))
    }

    @Test
    fun aWrongPasswordShowsTheError() {
        // With the right user and a wrong password, the server's refusal shows as an error text
        // and no activity is started.
        val login = login(xtream().url(), "demo", "nope")
        idleUntil { screen(login).contains("Invalid username or password") }
        assertTrue(shadowOf(login).nextStartedActivity == null)
    }
}
