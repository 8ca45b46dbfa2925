/*
 * Syncs from the cloud, connects and restores purchases in that order, then checks for an active
 * subscription. On success it toasts and closes the activity; otherwise it toasts and re-enables
 * the restore button.
 */
package upgrade

import android.widget.Button
import android.widget.Toast
import com.telnenex.lit_iptv.ui.upgrade.UpgradeActivity

suspend fun restorePurchasesCoroutine(activity: UpgradeActivity, restoreBtn: Button) {
    try {
        activity.viewModel.syncFromCloud()
        activity.viewModel.ensureConnected()
        activity.viewModel.restorePurchases()
        if (activity.viewModel.hasActiveSubscription()) {
            Toast.makeText(activity, "Pro restored!", Toast.LENGTH_SHORT).show()
            activity.finish()
        } else {
            Toast.makeText(activity, "No active subscription found", Toast.LENGTH_SHORT).show()
            // Undoes the "Restoring..." label and disabled state that UpgradeViewCallback set
            // before launching this.
            restoreBtn.text = "Restore Purchases"
            restoreBtn.isEnabled = true
        }
    } catch (e: Exception) {
        Toast.makeText(activity, "Restore failed", Toast.LENGTH_SHORT).show()
        restoreBtn.text = "Restore Purchases"
        restoreBtn.isEnabled = true
    }
}
