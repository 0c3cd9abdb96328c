package ai.valtazo.calovix

import ai.valtazo.calovix.data.AppPreferences
import ai.valtazo.calovix.data.AppRepository
import ai.valtazo.calovix.data.Profile
import ai.valtazo.calovix.data.SubscriptionState
import androidx.test.core.app.ApplicationProvider
import org.junit.rules.ExternalResource

// Stores a finished onboarding before MainActivity starts, so a test opens on Home.
// freeTier stores an expired trial, so the effective tier is FREE instead of the Premium+ trial.
fun seedOnboarded(
    profile: Profile = Profile(name = "Test", onboardingComplete = true),
    preferences: AppPreferences = AppPreferences(),
    freeTier: Boolean = false
) {
    val repo = AppRepository(ApplicationProvider.getApplicationContext())
    repo.saveProfile(profile.copy(onboardingComplete = true))
    repo.savePreferences(preferences)
    if (freeTier) repo.saveSubscription(SubscriptionState(trialStartedAtMs = 1L, trialEndsAtMs = 2L))
}

// Runs seed before the rules it wraps, e.g. RuleChain.outerRule(SeedRule { seedOnboarded() }).around(compose).
class SeedRule(private val seed: () -> Unit) : ExternalResource() {
    override fun before() = seed()
}
