/*
 * Opens the login screen with an error message and prefilled server, username and password extras,
 * then checks that the server and username fields and the server-list error label show those
 * values.
 */
package com.telnenex.lit_iptv

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.telnenex.lit_iptv.ui.auth.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest : AppTestBase() {
    @Test
    fun openedWithAnErrorShowsThePrefilledFormAndTheError() {
        val intent = Intent(RuntimeEnvironment.getApplication(), LoginActivity::class.java)
            .putExtra("error_message", "Server unreachable")
            .putExtra("prefill_server", "http://127.0.0.1:1")
            .putExtra("prefill_username", "demo")
            .putExtra("prefill_password", "demo123")
        // setup() takes the activity through create, start and resume, so the extras are already
        // in the views when the assertions read them.
        val activity = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        assertEquals("http://127.0.0.1:1", activity.findViewById<EditText>(R.id.inputServer).text.toString())
        assertEquals("demo", activity.findViewById<EditText>(R.id.inputUsername).text.toString())
        assertEquals("Server unreachable", activity.findViewById<TextView>(R.id.errorTextServerList).text.toString())
    }
}
