/*
 * Looks up the product whose productId matches and launches its purchase flow. A non-OK response
 * code, a missing product or any thrown exception each posts a different UI-thread action to the
 * activity.
 */
package upgrade

import app.ui.DeferredAction
import com.telnenex.lit_iptv.ui.upgrade.UpgradeActivity

suspend fun productLookupCoroutine(activity: UpgradeActivity, productId: String) {
    try {
        activity.viewModel.ensureConnected()
        val products = activity.viewModel.queryProductDetails()
        // Takes the first match, so if ids repeat, later entries are never used.
        val product = products.firstOrNull { it.productId == productId }
        if (product != null) {
            val result = activity.viewModel.launchPurchaseFlow(activity, product)
            if (result.responseCode != com.android.billingclient.api.BillingClient.BillingResponseCode.OK) {
                activity.runOnUiThread(DeferredAction(activity, result, 6))
            }
        } else {
            activity.runOnUiThread(UpgradeToastTask(activity, 0))
        }
    } catch (e: Exception) {
        activity.runOnUiThread(DeferredAction(activity, e, 7))
    }
}
