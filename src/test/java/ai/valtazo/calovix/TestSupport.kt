package ai.valtazo.calovix

import ai.valtazo.calovix.data.AppPreferences
import ai.valtazo.calovix.data.AppRepository
import ai.valtazo.calovix.data.Profile
import ai.valtazo.calovix.data.SubscriptionState
import androidx.lifecycle.ViewModelProvider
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

// AndroidViewModelFactory keeps the first test's Application in a static field, so a later test's
// AppViewModel would read that test's data; clearing it gives each test its own.
fun resetViewModelFactory() =
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)

// Runs seed before the rules it wraps, e.g. RuleChain.outerRule(SeedRule { seedOnboarded() }).around(compose).
class SeedRule(private val seed: () -> Unit) : ExternalResource() {
    override fun before() {
        resetViewModelFactory()
        seed()
    }
}
