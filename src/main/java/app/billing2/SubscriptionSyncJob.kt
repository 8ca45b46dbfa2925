/*
 * Extension on BillingManager that saves a subscription state through its firestoreSync, logging
 * any exception as a warning instead of rethrowing it.
 */
package app.billing2

import android.util.Log
import com.telnenex.lit_iptv.data.model.SubscriptionState

suspend fun BillingManager.syncSubscription(subscription: SubscriptionState) {
    try {
        firestoreSync.saveSubscription(subscription)
    } catch (e: Exception) {
        Log.w("BillingManager", "Failed to sync subscription to Firestore", e)
    }
}
