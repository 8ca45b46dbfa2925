/*
 * Drives the playlist-URL path of the login screen against the server from xtream(). A good
 * playlist opens the main screen in M3U mode and is still used after a restart, while missing or
 * empty playlists show an error. A saved playlist can be disabled and then deleted from settings,
 * and stream checking needs Pro before it marks broken entries. importUrl only fills and submits
 * the URL form. m3uMain also waits for login to finish and returns the started main screen once
 * its layout is shown.
 */
package com.telnenex.lit_iptv

import android.text.InputType
import android.widget.Button
import android.widget.EditText
import app.vellavia.HealthStatus
import app.vellavia.VellaViaChecker
import com.telnenex.lit_iptv.ui.auth.LoginActivity
import com.telnenex.lit_iptv.ui.main.MainActivity
import java.net.ServerSocket
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class M3uTest : AppTestBase() {
    /**
     * Clicks the URL mode button before typing, then submits. It returns at once without idling,
     * so each caller waits for its own outcome, either the login finishing or an error text.
     */
    private fun importUrl(url: String): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<Button>(R.id.modeUrl).performClick()
        login.findViewById<EditText>(R.id.inputUrl).setText(url)
        login.findViewById<Button>(R.id.btnLoadUrl).performClick()
        return login
    }

    /** Imports [url] at login and returns the main screen that opens in M3U mode. */
    private fun m3uMain(url: String): MainActivity {
        val login = importUrl(url)
        // Login finishing is the sign that the import succeeded. started() then returns the
        // MainActivity it launched.
        idleUntil { login.isFinishing }
        val main = started(login, MainActivity::class.java)
        idleUntil { main.findViewById<android.view.View>(R.id.main_layout).isShown }
        return main
    }

    @Test
    fun aPlaylistUrlOpensTheMainScreenInM3uModeWithItsGroupsAndARestartReturnsThere() {
        val main = m3uMain(xtream().url() + "/get.php?username=demo&password=demo123&type=m3u_plus&output=ts")
        main.selectTab(1)
        idleUntil { screen(main).contains("Harbor News 24") }
        assertTrue(screen(main).contains("Kids & Family"))
        // A fresh MainActivity built with no intent acts as a restart. The assertion that it
        // starts no other activity shows that the saved M3U mode keeps it on the main screen.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { again.findViewById<android.view.View>(R.id.main_layout).isShown }
        assertTrue(shadowOf(again).nextStartedActivity == null)
    }

    @Test
    fun aMissingOrEmptyPlaylistShowsAnError() {
        val missing = importUrl(xtream().url() + "/playlists/missing.m3u")
        idleUntil { screen(missing).contains("No channels found") }
        // A missing file and an empty file both end in the same "No channels found" message.
        val empty = importUrl(xtream().url() + "/playlists/empty.m3u")
        idleUntil { screen(empty).contains("No channels found") }
        // The import dialog's field is a text field for a URL.
        empty.findViewById<Button>(R.id.btnImportM3u).performClick()
        val dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
        val field = shadowOf(dialog).view as EditText
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI, field.inputType)
    }

    @Test
    fun aPlaylistCanBeDisabledThenDeletedFromSettings() {
        val main = m3uMain(xtream().url() + "/playlists/health.m3u")
        main.selectTab(6)
        idleUntil { screen(main).contains("Playlists") }
        // pick clicks an item in the most recent alert dialog and drains the looper. openPlaylist
        // opens the Playlists row and picks the first playlist, so its item menu becomes the
        // latest dialog. In that menu, item 0 disables the playlist and item 1 asks to delete it,
        // which then needs the positive button of a confirm dialog.
        fun pick(index: Int) { shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index); idleUntil { true } }
        fun openPlaylist() { clickText(main, "Playlists"); pick(0) }
        openPlaylist(); pick(0)
        val prefs = app.data.store.PreferencesStore(org.robolectric.RuntimeEnvironment.getApplication())
        assertTrue(prefs.getM3uPlaylists().single()["enabled"] == false)
        openPlaylist(); pick(1)
        (org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { true }
        // Deleting the only playlist also takes the app out of M3U mode.
        assertTrue(prefs.getM3uPlaylists().isEmpty() && !prefs.isM3uMode())
    }

    @Test
    fun checkingStreamsNeedsProThenMarksTheDeadEntryWhichHideBrokenHides() {
        val main = m3uMain(xtream().url() + "/playlists/health.m3u")
        main.selectTab(1)
        idleUntil { screen(main).contains("Retro Classics") }
        // Its group title holds a comma, which stays out of the name.
        assertTrue(screen(main).lines().contains("Retro Classics"))
        // On the free state the first click only starts UpgradeActivity. Saving a pro subscription
        // state directly lets the second click run the check.
        clickText(main, "Check Streams")
        assertTrue(shadowOf(main).nextStartedActivity.component!!.className.endsWith("UpgradeActivity"))
        app.data.store.PreferencesStore(main).saveSubscriptionState(com.telnenex.lit_iptv.data.model.SubscriptionState("pro", null, "lit_iptv_pro_monthly"))
        clickText(main, "Check Streams")
        // The toast gives the number of streams checked and the number found broken in health.m3u.
        idleUntil { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "Checked 4 · 1 broken" }
        // The group's title contains a comma, and Hide Broken then removes Retro Classics from it,
        // which shows that Retro Classics is the entry the check marked broken.
        clickText(main, "Entertainment, Retro")
        clickText(main, "Hide Broken")
        idleUntil { !screen(main).contains("Retro Classics") }

        // A server that keeps sending a byte a second outlasts the 5 s limit of the whole call.
        val slow = ServerSocket(0)
        // A byte arrives every second for about 10 s, so a per-read timeout never fires and only a
        // limit on the whole call can end it. runCatching absorbs the write failure once the
        // socket is closed under the thread.
        thread { runCatching { slow.accept().use { s -> repeat(10) { s.getOutputStream().write('H'.code); Thread.sleep(1000) } } } }
        assertEquals(HealthStatus.Timeout, VellaViaChecker(main).checkUrl("http://127.0.0.1:${slow.localPort}/live/slow.ts").status)
        slow.close()
    }
}
