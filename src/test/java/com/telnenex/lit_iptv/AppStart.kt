package com.telnenex.lit_iptv

import android.app.Activity
import com.telnenex.lit_iptv.ui.main.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.OpenSubtitlesServer

/**
 * The start (README): runs the stand-in servers, launches the launcher activity and prints what
 * the screen shows, following the screens the app opens by itself.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart : AppTestBase() {
    @Test
    fun start() {
        val subtitles = OpenSubtitlesServer.start()
        println("Xtream stand-in: ${xtream().url()} (user demo / demo123)")
        println("OpenSubtitles stand-in: ${subtitles.url()}")
        var screen: Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        while (true) {
            idleUntil { true }
            val next = shadowOf(screen).nextStartedActivity ?: break
            screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        }
        println("== ${screen.javaClass.simpleName} ==")
        print(screen(screen))
        println("focused: ${screen.currentFocus?.let { screen.resources.getResourceEntryName(it.id) }}")
        subtitles.stop()
    }
}
