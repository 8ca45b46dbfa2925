package app.upgrade.tasks

import android.view.View
import android.widget.Toast
import com.telnenex.lit_iptv.ui.upgrade.UpgradeActivity

/** The purchase result: success closes the screen; a failure shows the message and re-enables the plans. */
class UpgradeStatusRunnable(
    private val activity: UpgradeActivity,
    private val success: Boolean,
    private val message: String?,
) : Runnable {

    override fun run() {
        for (button in activity.buttons) {
            button.isEnabled = true
        }
        if (success) {
            Toast.makeText(activity, "Welcome to Pro!", Toast.LENGTH_LONG).show()
            activity.finish()
        } else {
            activity.messageView.text = message
            activity.messageView.visibility = View.VISIBLE
        }
    }
}
