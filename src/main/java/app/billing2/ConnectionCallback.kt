/*
 * Bridges the billing client's setup callbacks to a suspended caller: whichever callback comes
 * first resumes the continuation, with true only for an OK response code and false for any other
 * code or a disconnect.
 */
package app.billing2

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/** Resumes ensureConnected with whether the billing client connected. */
class ConnectionCallback(private val cont: CancellableContinuation<Boolean>) : BillingClientStateListener {
    override fun onBillingSetupFinished(result: BillingResult) {
        // The isActive check stops a later callback, or one that arrives after cancellation, from
        // resuming again, which would throw.
        if (cont.isActive) cont.resume(result.responseCode == BillingClient.BillingResponseCode.OK)
    }

    override fun onBillingServiceDisconnected() {
        if (cont.isActive) cont.resume(false)
    }
}
