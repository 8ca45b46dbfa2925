package app.billing

import com.android.billingclient.api.BillingResult

/**
 * Pairs a billing result with its product details so both travel as one queued item.
 */
data class ProductDetailsResult(
    val billingResult: BillingResult,
    val productDetailsList: ArrayList<*>
)
