package com.telnenex.lit_iptv

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.store.PreferencesStore
import com.telnenex.lit_iptv.data.model.SubscriptionState
import com.telnenex.lit_iptv.ui.auth.LoginActivity
import com.telnenex.lit_iptv.ui.main.MainActivity
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Steps on the main screen after an Xtream login as demo/demo123. */
abstract class SignedInTestBase : AppTestBase() {
    /** The subscription set to paid by the test alone. */
    fun setPaid() = KoinJavaComponent.get<PreferencesStore>(PreferencesStore::class.java)
        .saveSubscriptionState(SubscriptionState("pro", null, "plan", false))

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The shown view whose text is [text]. */
    fun textView(root: View, text: String): TextView = find(root, text) ?: error("no \"$text\" shown")

    private fun find(v: View, text: String): TextView? {
        if (!v.isShown) return null
        if (v is TextView && v.text.toString() == text) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), text)?.let { return it }
        return null
    }

    /** The card of [list] that shows [title]. */
    fun card(list: RecyclerView, title: String): View {
        idleUntil { (0 until list.childCount).any { find(list.getChildAt(it), title) != null } }
        return (0 until list.childCount).map { list.getChildAt(it) }.first { find(it, title) != null }
    }

    /** Picks [label] in the list dialog shown last. */
    fun pick(label: String) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val items = dialog.listView.adapter
        val index = (0 until items.count).firstOrNull { items.getItem(it).toString() == label }
            ?: error("\"$label\" not in ${(0 until items.count).map { items.getItem(it) }}")
        shadowOf(dialog).clickOnItem(index)
        idle()
    }

    /** Types [text] into the input dialog shown last and presses its positive button. */
    fun typeAndConfirm(text: String) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        input(dialog.window!!.decorView)!!.setText(text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun input(v: View): EditText? {
        if (v is EditText) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) input(v.getChildAt(i))?.let { return it }
        return null
    }
}
