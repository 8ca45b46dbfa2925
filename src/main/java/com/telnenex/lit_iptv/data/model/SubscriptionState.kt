/*
 * Holds a user's plan, expiry timestamp and active plan id, and derives pro status, expiry and
 * remaining days from them on every read, using the current clock.
 */
package com.telnenex.lit_iptv.data.model

import java.time.Duration
import java.time.Instant

data class SubscriptionState(
    val plan: String = "free",
    val expiresAt: String? = null,
    val activePlanId: String? = null,
    val isDebugOverride: Boolean = false,
) {
    /**
     * Pro requires plan "pro", a non-null activePlanId and an expiry not in the past; the debug
     * override bypasses all three.
     */
    val isPro: Boolean
        get() = isDebugOverride || (plan == "pro" && !isExpired && activePlanId != null)

    @JvmName("isProNow") fun isPro() = isPro

    val isExpired: Boolean
        get() {
            if (expiresAt == null) return false
            return try {
                Instant.parse(expiresAt).isBefore(Instant.now())
            } catch (_: Exception) {
                false
            }
        }

    val isLifetime: Boolean
        get() = activePlanId == "lifetime"

    val daysRemaining: Int
        get() {
            if (expiresAt == null) return 0
            return try {
                val exp = Instant.parse(expiresAt)
                // toDays truncates, so 36 hours left gives 1; a past expiry gives a negative
                // count, clamped to 0 below.
                val days = Duration.between(Instant.now(), exp).toDays().toInt()
                if (days >= 0) days else 0
            } catch (_: Exception) {
                0
            }
        }
}
