package com.telnenex.lit_iptv

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import org.junit.After
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.XtreamServer

/** Shared steps of the app's tests: the stand-in server, the main looper, started screens. */
abstract class AppTestBase {
    private var server: XtreamServer? = null

    fun xtream(): XtreamServer = server ?: XtreamServer.start().also { server = it }

    @After
    fun tearDown() {
        server?.stop()
        FirebaseAuth.getInstance().signOut()
        stopKoin()
    }

    /** Runs the main looper until [done] holds (network work runs on other threads meanwhile). */
    fun idleUntil(timeoutMs: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(25)
        }
    }

    /** Builds and shows the activity that [from] started last, which must be of type [type]. */
    fun <T : Activity> started(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity ?: error("nothing started")
        check(intent.component?.className == type.name) { "started ${intent.component?.className}" }
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Clicks the clickable view that holds the text [text] (a button, or a row around a label). */
    fun clickText(activity: Activity, text: String) {
        fun find(v: View): View? = if (v is TextView && v.text == text) generateSequence<View>(v) { it.parent as? View }.first { it.isClickable }
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(activity.window.decorView)!!.performClick()
        idleUntil { true }
    }

    /** The texts a person sees on [activity], one per line. */
    fun screen(activity: Activity): String = buildString { collect(activity.window.decorView, this) }

    private fun collect(view: View, out: StringBuilder) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) out.append(view.text).append('\n')
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
    }
}
