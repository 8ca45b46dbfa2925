package upgrade

import android.view.View
import android.widget.Toast
import com.telnenex.lit_iptv.ui.upgrade.UpgradeActivity

/**
 * Kind 0: the chosen product is not in the Play answer, so a toast says so. Any other kind: the
 * products are loaded, so their prices are shown. Both re-enable the plan buttons.
 */
class UpgradeToastTask(private val activity: UpgradeActivity, private val kind: Int) : Runnable {

    override fun run() {
        for (button in activity.buttons) {
            button.isEnabled = true
        }
        if (kind == 0) {
            Toast.makeText(activity, "This plan is not available right now", Toast.LENGTH_SHORT).show()
            return
        }
        activity.progressBar?.visibility = View.GONE
        val billing = activity.viewModel
        // One line per plan, e.g. "Yearly: $29.99 · free trial".
        activity.priceView.text = activity.buttons.joinToString("\n") { button ->
            val productId = button.tag as String
            val offer = if (billing.hasFreeTrial(productId)) " · free trial"
            else billing.getIntroductoryPrice(productId)?.let { " · first period $it" } ?: ""
            "${button.text}: ${billing.getPrice(productId) ?: "not available"}$offer"
        }
        activity.priceView.visibility = View.VISIBLE
    }
}
