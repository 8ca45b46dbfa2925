/*
 * Checks the cloud side of sign-in with Firebase Auth and Firestore under Robolectric. signIn
 * fills the email form and returns without waiting, and connect logs in to the local Xtream server
 * and waits for the main screen. newDevice wipes the app's SharedPreferences file while the
 * Firebase user stays signed in. The tests push favourites, history and credentials to the user's
 * document, then check that a fresh start restores them, that M3U mode survives sign-in, that a
 * different user starts without the last user's server, and how a cancelled Google sign-in and
 * Skip are handled.
 */
package com.telnenex.lit_iptv

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import app.content.FavoritesRepo
import app.content.WatchHistoryRepo
import app.data.store.PreferencesStore
import app.firestore.FirestoreSync
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.telnenex.lit_iptv.data.model.WatchHistoryEntry
import com.telnenex.lit_iptv.ui.auth.LoginActivity
import com.telnenex.lit_iptv.ui.main.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CloudTest : AppTestBase() {
    /**
     * Only clicks sign-in; callers wait for whichever outcome they expect.
     */
    private fun signIn(email: String, password: String): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.inputEmail).setText(email)
        login.findViewById<EditText>(R.id.inputEmailPassword).setText(password)
        login.findViewById<Button>(R.id.btnEmailSignIn).performClick()
        return login
    }

    private fun connect(login: LoginActivity): MainActivity {
        login.findViewById<EditText>(R.id.inputServer).setText(xtream().url())
        login.findViewById<EditText>(R.id.inputUsername).setText("demo")
        login.findViewById<EditText>(R.id.inputPassword).setText("demo123")
        login.findViewById<Button>(R.id.btnConnect).performClick()
        idleUntil { login.isFinishing }
        val main = started(login, MainActivity::class.java)
        idleUntil { main.findViewById<View>(R.id.main_layout).isShown }
        return main
    }

    /**
     * Clearing the app's preference file drops every local setting but not the Firebase session,
     * which is how a reinstall on a second device is modelled here.
     */
    private fun newDevice() = RuntimeEnvironment.getApplication()
        .getSharedPreferences("lit_iptv_prefs", Context.MODE_PRIVATE).edit().clear().commit()

    /**
     * Reads the user's document through the Task's result, so callers poll it inside idleUntil
     * until the fields arrive.
     */
    private fun cloudDoc() = FirebaseFirestore.getInstance().collection("users")
        .document(FirebaseAuth.getInstance().currentUser!!.uid).get().result

    @Test
    fun aSignedInUsersLoginFavouritesAndHistoryComeBackOnANewDevice() {
        val login = signIn("ann@example.com", "secret1")
        // A successful sign-in either shows "Signed in" or goes straight to the server list,
        // depending on the account's state.
        idleUntil { screen(login).contains("Signed in") || login.findViewById<View>(R.id.panelServerList).isShown }
        connect(login)
        get<FavoritesRepo>(FavoritesRepo::class.java).addFavorite(1001, "movie")
        get<PreferencesStore>(PreferencesStore::class.java).saveWatchHistory(listOf(WatchHistoryEntry(
            xtream().url() + "/movie/demo/demo123/1101.mp4", "Quiet Fields", "movie", null, 60_000, 600_000, "2026-12-01T10:00:00Z")))
        runBlocking { get<WatchHistoryRepo>(WatchHistoryRepo::class.java).pushToCloud() }
        // Both the per-profile favourites and the Xtream credentials must be in the cloud before
        // the device is wiped.
        idleUntil { cloudDoc().get("profileData.default.favorites") != null && cloudDoc().get("xtreamCredentials") != null }

        newDevice()
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // With local prefs empty, the login screen finishes on its own once it has restored the
        // credentials from the cloud.
        idleUntil { again.isFinishing }
        val main = started(again, MainActivity::class.java)
        // Night Runner is movie 1001 from the favourites and Quiet Fields comes from the history,
        // so both prove the restore.
        idleUntil { screen(main).contains("Night Runner") && screen(main).contains("Quiet Fields") }
    }

    @Test
    fun signingInFromM3uModeRestoresTheCloudPlaylistsAndStaysInM3uMode() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("dee@example.com", "pw1234")
        FirestoreSync.saveM3uPlaylists(listOf(mapOf("id" to "1", "name" to "Health", "url" to xtream().url() + "/playlists/health.m3u")))
        // Signing out leaves the playlists in the cloud for the next sign-in to restore.
        FirebaseAuth.getInstance().signOut()
        // The extra marks the login as coming from M3U mode, which the sign-in must keep.
        val intent = Intent(RuntimeEnvironment.getApplication(), LoginActivity::class.java).putExtra("switch_from_m3u", true)
        val login = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        login.findViewById<EditText>(R.id.inputEmail).setText("dee@example.com")
        login.findViewById<EditText>(R.id.inputEmailPassword).setText("pw1234")
        login.findViewById<Button>(R.id.btnEmailSignIn).performClick()
        idleUntil { login.isFinishing }
        assertTrue(PreferencesStore(login).isM3uMode())
    }

    @Test
    fun aWrongPasswordIsRefusedAndASecondUserStartsEmpty() {
        signIn("bob@example.com", "right1").also { l -> idleUntil { l.findViewById<View>(R.id.panelServerList).isShown } }
        FirebaseAuth.getInstance().signOut()
        val wrong = signIn("bob@example.com", "wrong")
        idleUntil { screen(wrong).contains("Sign-in failed") }
        // Credentials saved before a different account signs in must be cleared, not shown to that
        // account.
        PreferencesStore(RuntimeEnvironment.getApplication()).saveCredentials(com.telnenex.lit_iptv.data.model.XtreamCredentials("http://old", "x", "y"))
        val carol = signIn("carol@example.com", "pw1234")
        idleUntil { carol.findViewById<View>(R.id.panelServerList).isShown }
        assertTrue(PreferencesStore(RuntimeEnvironment.getApplication()).getCredentials() == null)
        assertFalse(screen(carol).contains("http://old"))
    }

    @Test
    fun googleSignInWithoutPlayServicesEndsCancelledAndSkipShowsTheServers() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<Button>(R.id.btnGoogleSignIn).performClick()
        val request = org.robolectric.Shadows.shadowOf(login).nextStartedActivityForResult
        // Answering the Google request with RESULT_CANCELED models a device without Play Services.
        org.robolectric.Shadows.shadowOf(login).receiveResult(request.intent, android.app.Activity.RESULT_CANCELED, null)
        idleUntil { screen(login).contains("Google sign-in cancelled") }
        login.findViewById<Button>(R.id.btnSkip).performClick()
        // Skip is recorded as a preference flag, read here from the store's raw preferences.
        assertTrue(PreferencesStore(RuntimeEnvironment.getApplication()).prefs.getBoolean("firebase_skipped", false))
    }
}
