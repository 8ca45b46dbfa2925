package app.billing

import com.android.billingclient.api.BillingResult

/**
 * Pairs a billing result with the purchases it reported, queued together as one item.
 */
data class PurchasesResult(
    val billingResult: BillingResult,
    val purchasesList: List<*>
)
