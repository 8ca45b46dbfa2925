package app.billing

import com.android.billingclient.api.BillingResult
import kotlinx.coroutines.CompletableDeferred

/**
 * Wraps billing results and hands them to [dispatcher].
 */
class BillingCallbacks {
    lateinit var dispatcher: CompletableDeferred<Any>

    fun notifyPurchases(
        billingResult: BillingResult,
        purchases: List<*>,
    ) {
        // Results are queued, not handled here. Dispatcher must be assigned before the first call,
        // or lateinit throws UninitializedPropertyAccessException.
        dispatcher.complete(
            PurchasesResult(
                billingResult = billingResult,
                purchasesList = purchases
            )
        )
    }

    fun notifyProductDetails(
        billingResult: BillingResult,
        productDetailsList: ArrayList<*>,
    ) {
        dispatcher.complete(
            ProductDetailsResult(
                billingResult = billingResult,
                productDetailsList = productDetailsList
            )
        )
    }
}
