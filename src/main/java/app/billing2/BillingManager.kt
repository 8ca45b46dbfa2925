/*
 * Wraps the Play Billing client to load product prices, start purchases, take purchase results and
 * turn owned products into a locally saved pro subscription state that is also pushed to the
 * cloud. Callers are expected to run ensureConnected first, then queryProductDetails to fill the
 * productDetails cache that the price and trial getters read. Purchase results do not come back
 * from launchPurchaseFlow; they arrive later in onPurchasesUpdated, which is registered as the
 * client's listener. Both that path and restorePurchases go through handlePurchase, and the pro
 * checks read only the preferences store.
 */
package app.billing2

import app.data.store.PreferencesStore
import app.firestore.FirestoreSync
import app.vellavia.AnalyticsLogger

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import com.telnenex.lit_iptv.data.model.SubscriptionState

import java.time.Duration
import java.time.Instant

import kotlin.coroutines.resume

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class BillingManager(
    context: Context,
    val prefs: PreferencesStore,
    val firestoreSync: FirestoreSync,
    private val analyticsManager: AnalyticsLogger,
) : PurchasesUpdatedListener {
    /**
     * The application context is kept so that each rebuilt client does not hold on to a
     * short-lived Activity context.
     */
    private val appContext = context.applicationContext

    /**
     * Can be replaced by ensureConnected, so other methods should not keep their own reference to
     * it.
     */
    private var billingClient: BillingClient = createBillingClient()

    /**
     * Cache filled only by queryProductDetails; until it runs, getPrice returns null and
     * hasFreeTrial returns false.
     */
    var productDetails: List<ProductDetails> = emptyList()
    /**
     * Called once for each non-pending purchase in an OK update, or once with a message on a
     * failure; cancellation calls nothing.
     */
    var purchaseCallback: ((Boolean, String?) -> Unit)? = null

    /**
     * Registers this object as the purchase listener, so every new client sends its results to
     * onPurchasesUpdated.
     */
    fun createBillingClient(): BillingClient {
        return BillingClient.newBuilder(appContext)
            .setListener(this)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()
    }

    suspend fun ensureConnected(): Boolean {
        val currentState = billingClient.connectionState
        // A closed client, or one that is disconnected and not ready, is discarded and rebuilt
        // before connecting; any other state reuses the current client.
        if (currentState == BillingClient.ConnectionState.CLOSED ||
            (billingClient.connectionState == BillingClient.ConnectionState.DISCONNECTED && !billingClient.isReady)
        ) {
            // Errors while ending the old client are ignored because it is replaced on the next
            // line anyway.
            try { billingClient.endConnection() } catch (e: Exception) {}
            billingClient = createBillingClient()
        }

        return suspendCancellableCoroutine { cont ->
            if (billingClient.isReady) {
                // A ready client resumes at once with true; otherwise resuming is left to
                // ConnectionCallback, which receives the continuation.
                if (cont.isActive) cont.resume(true)
            } else {
                billingClient.startConnection(ConnectionCallback(cont))
            }
        }
    }

    fun getPrice(productId: String): String? {
        val details = productDetails.firstOrNull { it.productId == productId } ?: return null
        // One-time products have no offers, so their price comes from the one-time offer details.
        if (details.productType == "inapp") {
            return details.oneTimePurchaseOfferDetails?.formattedPrice
        }
        val best = selectBestOffer(details) ?: return null
        // For subscriptions the last phase of the chosen offer is the recurring price; for
        // example, with phases of free, 4.99 and 9.99 this returns 9.99.
        return best.pricingPhases.pricingPhaseList.lastOrNull()?.formattedPrice
    }

    fun getIntroductoryPrice(productId: String): String? {
        val details = productDetails.firstOrNull { it.productId == productId } ?: return null
        val best = selectBestOffer(details) ?: return null
        val phases = best.pricingPhases.pricingPhaseList
        // A single phase means there is no introductory period.
        if (phases.size < 2) return null
        // The last phase is skipped as the base price, and zero-priced trial phases are passed
        // over; with free, 4.99 and 9.99, index 0 is skipped and 4.99 is returned.
        for (i in 0 until phases.size - 1) {
            if (phases[i].priceAmountMicros > 0) return phases[i].formattedPrice
        }
        return null
    }

    fun hasFreeTrial(productId: String): Boolean {
        val details = productDetails.firstOrNull { it.productId == productId } ?: return false
        val best = selectBestOffer(details) ?: return false
        return best.pricingPhases.pricingPhaseList.any { it.priceAmountMicros == 0L }
    }

    fun isPro(): Boolean = prefs.subscriptionState.isPro()
    fun isPremium() = isPro()
    fun hasActiveSubscription() = isPro()
    /**
     * The JVM getter name is changed because a property named isPro would otherwise get the same
     * JVM signature as the isPro() function.
     */
    @get:JvmName("isProNow") val isPro get() = isPro()
    val settingsStore get() = prefs

    suspend fun syncFromCloud() {
        try {
            val cloudState = firestoreSync.getSubscription()
            // Cloud state is only taken when it is pro, so a non-pro or missing cloud record never
            // lowers the local state.
            if (cloudState != null && cloudState.isPro()) {
                val localState = prefs.subscriptionState
                // The local state is overwritten only when it is not pro or names a different
                // plan, which avoids needless writes.
                if (!localState.isPro() || localState.activePlanId != cloudState.activePlanId) {
                    Log.d("BillingManager", "Synced subscription from cloud: plan=${cloudState.activePlanId}")
                    prefs.saveSubscriptionState(cloudState)
                }
            }
        } catch (e: Exception) {
            Log.w("BillingManager", "Failed to load subscription from cloud: ${e.message}")
        }
    }

    override fun onPurchasesUpdated(
        result: BillingResult,
        purchases: MutableList<Purchase>?,
    ) {
        val responseCode = result.responseCode
        when {
            responseCode == BillingClient.BillingResponseCode.OK && purchases != null -> {
                purchases.forEach { purchase ->
                    if (purchase.purchaseState == Purchase.PurchaseState.PENDING) return@forEach

                    // The lifetime product is consumed instead of acknowledged; every other
                    // product is acknowledged only if not already acknowledged, and both calls
                    // ignore their results.
                    if (purchase.products.contains("lit_iptv_pro_lifetime")) {
                        val consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                            .build()
                        billingClient.consumeAsync(consumeParams) { _, _ -> }
                    } else if (!purchase.isAcknowledged) {
                        val ackParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                            .build()
                        billingClient.acknowledgePurchase(ackParams) { _ -> }
                    }

                    // The pro state is saved before analytics and the callback run, so the
                    // callback sees the updated state.
                    handlePurchase(purchase)

                    val revealedPlanId = purchase.products.firstOrNull() ?: "unknown"
                    analyticsManager.analytics.logEvent("purchase_complete", Bundle().apply {
                        putString("product_id", revealedPlanId)
                    })
                    analyticsManager.analytics.setUserProperty("subscription_tier", "pro")

                    purchaseCallback?.invoke(true, null)
                }
            }
            // A cancel triggers neither the callback nor a failure event.
            responseCode == BillingClient.BillingResponseCode.USER_CANCELED -> {
                // user backed out, no error needed
            }
            else -> {
                val errorMsg = when (responseCode) {
                    BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> "Play Store unavailable. Try again later."
                    BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> "Already owned. Try Restore Purchases."
                    BillingClient.BillingResponseCode.NETWORK_ERROR -> "Network error. Check your connection."
                    else -> "Purchase failed (code: $responseCode)"
                }
                analyticsManager.analytics.logEvent("purchase_fail", Bundle().apply {
                    // The message is cut to 100 characters before it goes into the analytics
                    // event.
                    putString("error", errorMsg.take(100))
                })
                purchaseCallback?.invoke(false, errorMsg)
            }
        }
    }

    fun launchPurchaseFlow(
        activity: android.app.Activity,
        productDetail: ProductDetails,
    ): BillingResult {
        // This does not connect by itself, so a client that is not ready returns a built
        // SERVICE_DISCONNECTED result without opening any UI.
        if (!billingClient.isReady) {
            Log.w("BillingManager", "purchase() called but billingClient not ready")
            return BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
                .setDebugMessage("Billing client not connected")
                .build()
        }

        val productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetail)

        // Subscriptions need an offer token from selectBestOffer, and no offer gives
        // ITEM_UNAVAILABLE; one-time products are sent without a token.
        if (productDetail.productType == "subs") {
            val offer = selectBestOffer(productDetail)
            if (offer == null) {
                Log.w("BillingManager", "No offer found for subscription ${productDetail.productId}")
                return BillingResult.newBuilder()
                    .setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE)
                    .setDebugMessage("No subscription offer available")
                    .build()
            }
            productDetailsParams.setOfferToken(offer.offerToken)
        }

        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(productDetailsParams.build()))
            .build()

        // The start event is logged only after all checks pass, just before the flow is launched.
        analyticsManager.analytics.logEvent("purchase_start", Bundle().apply {
            putString("product_id", productDetail.productId)
        })

        // OK here only means the billing screen opened; the purchase outcome arrives in
        // onPurchasesUpdated.
        val result = billingClient.launchBillingFlow(activity, billingFlowParams)
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            Log.w("BillingManager", "launchBillingFlow failed: code=${result.responseCode} msg=${result.debugMessage}")
        }
        return result
    }

    /**
     * Runs two queries, subscriptions and then one-time products, and a null list from either
     * counts as empty.
     */
    suspend fun queryProductDetails(): MutableList<ProductDetails> {
        val allDetails = mutableListOf<ProductDetails>()

        val queryParams = QueryProductDetailsParams.newBuilder()
            .setProductList(
                subscriptionProductIds.map { id ->
                    QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType("subs").build()
                }
            )
            .build()

        val result = billingClient.queryProductDetails(queryParams)
        allDetails.addAll(result.productDetailsList.orEmpty())

        val inAppParams = QueryProductDetailsParams.newBuilder()
            .setProductList(
                lifetimeProductIds.map { id ->
                    QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType("inapp").build()
                }
            )
            .build()

        val inAppResult = billingClient.queryProductDetails(inAppParams)
        allDetails.addAll(inAppResult.productDetailsList.orEmpty())

        // Replaces the whole cache, so products missing from this result are no longer priced.
        productDetails = allDetails
        return allDetails
    }

    suspend fun restorePurchases() {
        val subsResult = billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType("subs").build()
        )
        // Restored subscriptions only update the local and cloud state; no acknowledgement is sent
        // here.
        for (purchase in subsResult.purchasesList) {
            if (purchase.purchaseState != Purchase.PurchaseState.PENDING) {
                handlePurchase(purchase)
            }
        }

        val inAppResult = billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType("inapp").build()
        )
        for (purchase in inAppResult.purchasesList) {
            if (purchase.purchaseState != Purchase.PurchaseState.PENDING) {
                handlePurchase(purchase)
                // The lifetime product is saved first and then consumed, the same treatment it
                // gets in onPurchasesUpdated.
                if (purchase.products.contains("lit_iptv_pro_lifetime")) {
                    val consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                    billingClient.consumeAsync(consumeParams) { _, _ -> }
                }
            }
        }
    }

    fun handlePurchase(purchase: Purchase) {
        // If a purchase holds several known products, monthly wins over yearly and yearly over
        // lifetime; unknown products return without saving anything.
        val planId = when {
            "lit_iptv_pro_monthly" in purchase.products -> "monthly"
            "lit_iptv_pro_yearly" in purchase.products -> "yearly"
            "lit_iptv_pro_lifetime" in purchase.products -> "lifetime"
            else -> return
        }

        // Expiry is counted from the current time rather than from the purchase time, so restoring
        // a monthly plan sets it 30 days from the restore.
        val expiresAt = when (planId) {
            "monthly" -> Instant.now().plus(Duration.ofDays(30)).toString()
            "yearly" -> Instant.now().plus(Duration.ofDays(365)).toString()
            "lifetime" -> Instant.parse("2099-12-31T23:59:59Z").toString()
            else -> return
        }

        val subscriptionState = SubscriptionState("pro", expiresAt, planId)
        prefs.saveSubscriptionState(subscriptionState)

        // Cloud backup is best-effort; local state is already saved
        try {
            // The cloud save runs on an application-wide scope, so it is not cancelled with any
            // caller and its errors never reach this method.
            GlobalScope.launch(Dispatchers.IO) {
                firestoreSync.saveSubscription(subscriptionState)
            }
        } catch (e: Exception) {
        }
    }

    companion object {
        val subscriptionProductIds = listOf("lit_iptv_pro_monthly", "lit_iptv_pro_yearly")
        val lifetimeProductIds = listOf("lit_iptv_pro_lifetime")

        // Ranks offers: free trial plus intro price, then intro price, then free trial, then base plan
        fun selectBestOffer(details: ProductDetails): ProductDetails.SubscriptionOfferDetails? {
            // The highest score wins, and maxByOrNull keeps the first offer on a tie; one-time
            // products have no offer list, so the result is null. For example, phases of free,
            // intro and base score 4, intro and base score 3, free and base score 2, and base
            // alone scores 1.
            return details.subscriptionOfferDetails?.maxByOrNull { offer ->
                val phases = offer.pricingPhases.pricingPhaseList
                val hasFree = phases.any { it.priceAmountMicros == 0L }
                when {
                    hasFree && phases.size >= 3 -> 4
                    !hasFree && phases.size >= 2 -> 3
                    hasFree -> 2
                    else -> 1
                }
            }
        }
    }
}
