/*
 * Connects billing and queries product details, then posts a UI-thread action: UpgradeToastTask
 * with mode 1 if products exist, or DeferredAction with statusLayout and mode 8 on any failure.
 */
package upgrade

import app.ui.DeferredAction
import android.widget.LinearLayout
import com.telnenex.lit_iptv.ui.upgrade.UpgradeActivity

suspend fun billingCheckCoroutine(activity: UpgradeActivity, statusLayout: LinearLayout) {
    try {
        val connected = activity.viewModel.ensureConnected()
        if (connected) {
            val products = activity.viewModel.queryProductDetails()
            if (products.isNotEmpty()) {
                activity.runOnUiThread(UpgradeToastTask(activity, 1))
            } else {
                // Both throws land in the catch below, so an empty product list and a failed
                // connection take the same path.
                throw Exception("No products")
            }
        } else {
            throw Exception("Billing not available")
        }
    } catch (e: Exception) {
        activity.runOnUiThread(DeferredAction(activity, statusLayout, 8))
    }
}
