package app.billing

import app.tasks.TaskQueue

/**
 * Wraps billing results and hands them to [dispatcher].
 */
class BillingCallbacks {
    lateinit var dispatcher: TaskQueue

    fun notifyPurchases(
        billingResult: BillingResult,
        purchases: List<*>,
    ) {
        // Results are queued, not handled here. Dispatcher must be assigned before the first call,
        // or lateinit throws UninitializedPropertyAccessException.
        dispatcher.enqueue(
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
        dispatcher.enqueue(
            ProductDetailsResult(
                billingResult = billingResult,
                productDetailsList = productDetailsList
            )
        )
    }
}
