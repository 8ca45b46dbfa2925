/*
 * Packs billing callback arguments into the library's result objects and completes a shared
 * deferred with them, so a coroutine awaiting it receives either a PurchasesResult or a
 * ProductDetailsResult.
 */
package app.billing

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResult
import kotlinx.coroutines.CompletableDeferred

/**
 * Wraps billing results and hands them to [dispatcher].
 */
class BillingCallbacks {
    /**
     * Must be assigned before either notify call. A deferred completes only once, so each request
     * needs a fresh one or its results are dropped.
     */
    lateinit var dispatcher: CompletableDeferred<Any>

    fun notifyPurchases(
        billingResult: BillingResult,
        purchases: List<Purchase>,
    ) {
        dispatcher.complete(
            PurchasesResult(
                billingResult = billingResult,
                purchasesList = purchases
            )
        )
    }

    fun notifyProductDetails(
        billingResult: BillingResult,
        productDetailsList: List<ProductDetails>,
    ) {
        dispatcher.complete(
            ProductDetailsResult(
                billingResult = billingResult,
                productDetailsList = productDetailsList
            )
        )
    }
}
