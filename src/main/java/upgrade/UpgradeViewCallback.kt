/*
 * Routes a view callback by mode. Mode 0 closes the activity, modes 1 to 7 each store the given
 * TextView in one activity view field, and every other mode starts a purchase restore on the given
 * button.
 */
package upgrade

import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.telnenex.lit_iptv.ui.upgrade.UpgradeActivity
import kotlinx.coroutines.launch

/**
 * One callback class serves several views. The mode picks the branch, and target must be the type that
 * branch casts to, or invoke throws ClassCastException.
 */
class UpgradeViewCallback(
    private val activity: UpgradeActivity,
    private val mode: Int,
) : Function1<Any?, Unit> {

    override fun invoke(target: Any?) {
        when (mode) {
            0 -> {
                // target is not read in this mode, so null is accepted.
                activity.finish()
            }
            1 -> {
                val view = target as TextView
                activity.titleView = view
            }
            2 -> {
                val view = target as TextView
                activity.subtitleView = view
            }
            3 -> {
                val view = target as TextView
                activity.priceView = view
            }
            4 -> {
                val view = target as TextView
                activity.footerView = view
            }
            5 -> {
                val view = target as TextView
                activity.badgeView = view
            }
            6 -> {
                val view = target as TextView
                activity.statusView = view
            }
            7 -> {
                val view = target as TextView
                activity.messageView = view
            }
            else -> {
                // Any mode outside 0 to 7, negatives included, lands here, so target must be a
                // Button.
                val restoreBtn = target as Button
                restoreBtn.text = "Restoring..."
                // Disabling before launch means taps cannot start a second restore while one runs.
                restoreBtn.isEnabled = false
                // lifecycleScope runs on the main dispatcher, so the coroutine's Toast and button
                // updates happen on the UI thread.
                activity.lifecycleScope.launch {
                    restorePurchasesCoroutine(activity, restoreBtn)
                }
            }
        }
    }
}
