/*
 * Subscription levels; effectiveTier returns PREMIUM_PLUS while a trial runs.
 */
package ai.valtazo.calovix.data

enum class SubscriptionTier {
    FREE,
    PREMIUM,
    PREMIUM_YEARLY,
    PREMIUM_PLUS,
    YEARLY,
}
