package com.telnenex.lit_iptv

import com.telnenex.lit_iptv.ui.auth.LoginActivity
import com.telnenex.lit_iptv.ui.main.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartupTest : AppTestBase() {
    @Test
    fun withNothingSavedTheLauncherOpensTheLoginScreen() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val login = started(main, LoginActivity::class.java)
        assertTrue(main.isFinishing)
        println(screen(login))
    }
}
