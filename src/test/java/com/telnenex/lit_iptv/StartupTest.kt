/*
 * Robolectric tests of what MainActivity does at launch, depending on what PreferencesStore holds:
 * nothing, credentials for the test's Xtream server, or credentials for a server that has been
 * stopped. Each test builds MainActivity through setup() and then polls with idleUntil until the
 * expected screen text or started activity appears.
 */
package com.telnenex.lit_iptv

import android.widget.EditText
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
class StartupTest : AppTestBase() {
    /**
     * Writes the credentials through a PreferencesStore on the Robolectric application before
     * MainActivity is built, so the activity finds them when it starts.
     */
    private fun saveLogin(server: String) =
        PreferencesStore(RuntimeEnvironment.getApplication()).saveCredentials(XtreamCredentials(server, "demo", "demo123"))

    @Test
    fun withNothingSavedTheLauncherOpensTheLoginScreen() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        started(main, LoginActivity::class.java)
        assertTrue(main.isFinishing)
    }

    @Test
    fun savedCredentialsLogInByThemselvesAndLoadTheCatalogue() {
        saveLogin(xtream().url())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits until the launch has settled on MainActivity itself: the tab labels are shown, it
        // is not finishing, no other activity was started, and main_layout is visible.
        idleUntil { screen(main).contains("Live TV") && !main.isFinishing && shadowOf(main).nextStartedActivity == null &&
            main.findViewById<android.view.View>(R.id.main_layout).isShown }
        main.selectTab(1)
        idleUntil { screen(main).contains("Harbor News 24") }
    }

    @Test
    fun aServerThatIsDownSendsTheUserBackToTheFilledLoginForm() {
        val url = xtream().url()
        // The URL is read before stop(), so the saved credentials point at a server that no longer
        // answers, and the same URL is expected back in the login form.
        xtream().stop()
        saveLogin(url)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil(40000) { shadowOf(main).peekNextStartedActivity() != null }
        val login = started(main, LoginActivity::class.java)
        assertEquals(url, login.findViewById<EditText>(R.id.inputServer).text.toString())
        assertTrue(screen(login).contains("unreachable"))
    }
}
