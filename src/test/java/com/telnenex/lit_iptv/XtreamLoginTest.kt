package com.telnenex.lit_iptv

import android.widget.Button
import android.widget.EditText
import com.telnenex.lit_iptv.ui.auth.LoginActivity
import com.telnenex.lit_iptv.ui.main.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class XtreamLoginTest : AppTestBase() {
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
        idleUntil { screen(main).contains("Live TV") && !screen(main).contains("Loading") }
        println(screen(main))
    }

    @Test
    fun aWrongPasswordShowsTheError() {
        val login = login(xtream().url(), "demo", "nope")
        idleUntil { screen(login).contains("Invalid username or password") }
        assertTrue(shadowOf(login).nextStartedActivity == null)
    }
}
