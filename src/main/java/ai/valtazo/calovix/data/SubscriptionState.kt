/*
 * Holds the stored subscription tier, the trial window and purchase details, with times in epoch
 * milliseconds; the trial check decides both the effective tier and the days-left count.
 */
package ai.valtazo.calovix.data

data class SubscriptionState(
    val tier: SubscriptionTier = SubscriptionTier.FREE,
    val trialStartedAtMs: Long = 0L,
    val trialEndsAtMs: Long = 0L,
    val activeProductId: String? = null,
    val purchaseToken: String? = null,
    val subscriptionExpiryMs: Long = 0L,
) {
    fun isTrialActive(nowMs: Long = System.currentTimeMillis()): Boolean =
        trialStartedAtMs > 0L && nowMs < trialEndsAtMs

    fun effectiveTier(nowMs: Long = System.currentTimeMillis()): SubscriptionTier =
        when {
            // A running trial overrides the stored tier.
            isTrialActive(nowMs) -> SubscriptionTier.PREMIUM_PLUS
            else -> tier
        }

    fun trialDaysRemaining(nowMs: Long = System.currentTimeMillis()): Int {
        if (!isTrialActive(nowMs)) return 0
        val msLeft = trialEndsAtMs - nowMs
        // Rounds up to whole days: 1 ms left gives 1, and 86,400,001 ms gives 2.
        return ((msLeft + 86_399_999L) / 86_400_000L).toInt().coerceAtLeast(1)
    }
}
