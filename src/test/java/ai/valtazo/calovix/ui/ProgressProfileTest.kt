/*
 * Checks the Progress and Profile screens of MainActivity: weekly averages and body estimates with
 * the paywall and unavailable billing on the free tier, advanced trends and trial days on the
 * trial, profile edits, language and layout direction, module toggles, and manual steps when
 * Health Connect is unavailable. seed() runs inside SeedRule before the activity starts; every
 * test gets the same profile with all modules on, and only tests named "free…" also get a week of
 * diary, wellness and weight data. Profile rows live in a lazy list, so profileRow scrolls a row
 * into composition before returning a node for it.
 */
package ai.valtazo.calovix.ui

import ai.valtazo.calovix.AppViewModel
import ai.valtazo.calovix.MainActivity
import ai.valtazo.calovix.SeedRule
import ai.valtazo.calovix.data.AppLanguage
import ai.valtazo.calovix.data.AppPreferences
import ai.valtazo.calovix.data.AppRepository
import ai.valtazo.calovix.data.DiaryEntry
import ai.valtazo.calovix.data.MealType
import ai.valtazo.calovix.data.Profile
import ai.valtazo.calovix.data.SubscriptionTier
import ai.valtazo.calovix.data.TrackingModule
import ai.valtazo.calovix.data.WeightEntry
import ai.valtazo.calovix.data.WellnessEntry
import ai.valtazo.calovix.seedOnboarded
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestName
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProgressProfileTest {
    private val compose = createAndroidComposeRule<MainActivity>()
    private val name = TestName()
    /**
     * TestName is outermost so seed() can read the method name before the activity starts.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(name).around(SeedRule { seed() }).around(compose)

    /**
     * A getter, so each use asks the current activity's ViewModelProvider.
     */
    private val vm get() = ViewModelProvider(compose.activity)[AppViewModel::class.java]
    private fun tab(label: String) = compose.onNode(hasText(label) and isSelectable()).performClick()
    private fun shown(text: String) = compose.onNodeWithText(text).performScrollTo()
    // Profile is a lazy list: scroll its rows into composition before touching them.
    private fun profileRow(matcher: SemanticsMatcher) = compose.onNode(hasScrollToNodeAction()).performScrollToNode(matcher).let { compose.onNode(matcher) }
    /**
     * Profile fields are found by label plus a set-text action, after being scrolled into
     * composition.
     */
    private fun field(label: String) = profileRow(hasSetTextAction() and hasText(label))

    // A week of 1800..2400 kcal, 8000 steps and 7h30 sleep a day, weights ending at 81 kg (180 cm).
    private fun seed() {
        // Tests not named "free…" run on seedOnboarded's default tier, which the trial test
        // expects to be a Premium+ trial with 7 days left.
        val free = name.methodName.startsWith("free")
        seedOnboarded(
            Profile(name = "Test", age = 40, heightCm = 180.0, weightKg = 81.0),
            AppPreferences(trackingModules = TrackingModule.entries.toSet()),
            freeTier = free
        )
        // Only free tests get history; the others start with no entries.
        if (!free) return
        val repo = AppRepository(ApplicationProvider.getApplicationContext())
        // Seven dates, oldest first: index 0 is six days ago and index 6 is today.
        val days = (6 downTo 0).map { LocalDate.now().minusDays(it.toLong()).toString() }
        // Calories run 1800, 1900 … 2400 over the week, which averages 2100.
        repo.saveDiary(days.mapIndexed { i, d ->
            DiaryEntry("e$i", d, MealType.LUNCH, "f", "Food", "", 1.0, "1", 1800.0 + 100 * i, 100.0, 200.0, 60.0, 20.0)
        })
        // 450 minutes is 7 h 30 m each night.
        repo.saveWellness(days.map { WellnessEntry(it, steps = 8000, sleepMinutes = 450) })
        // Saved out of date order; the expected 81.0 kg is today's entry, not the last in the list
        // (82 kg), so the screen must pick by date.
        repo.saveWeights(listOf(WeightEntry(days[6], 81.0), WeightEntry(days[0], 83.0), WeightEntry(days[3], 82.0)))
    }

    @Test fun freeProgressShowsWeekTrendsAndGatesAdvancedTrendsBehindPaywallWithoutBilling() {
        tab("Progress")
        // 2100 is the mean of the seeded calories; BMI is 81 / 1.8² = 25.0.
        shown("Calories: 2100 kcal/day")
        shown("Steps: 8000/day")
        shown("Sleep: 7h 30m/night")
        shown("Weight: 81.0 kg")
        shown("BMI: 25.0")
        // Deurenberg: 1.2 × 25 + 0.23 × 40 − 10.8 − 5.4 = 23 %, lean mass 81 × 0.77.
        shown("Estimated body fat: 23.0 %")
        // 81 × 0.77 = 62.37, shown as 62.4 kg.
        shown("Estimated lean mass: 62.4 kg")
        shown("Premium+ required")
        shown("View Premium+").performClick()
        compose.onNodeWithText("Calovix Premium").assertExists()
        // Looked up by key, so the check follows the app's English string.
        val unavailable = text(AppLanguage.ENGLISH, "billing_unavailable")
        // The test expects billing to report itself unavailable, so Subscribe and Restore must
        // leave the tier at FREE.
        compose.waitUntil(10_000) { compose.onAllNodesWithText(unavailable).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithText("Subscribe")[0].performScrollTo().performClick()
        compose.onNodeWithText("Restore purchases").performScrollTo().performClick()
        compose.onNodeWithText(unavailable).assertExists()
        assertEquals(SubscriptionTier.FREE, vm.effectiveTier)
    }

    @Test fun trialProgressShowsAdvancedTrendsAndProfileShowsTrialDays() {
        tab("Progress")
        shown("Macros")
        // No paywall notice may appear anywhere on Progress during the trial.
        assertTrue(compose.onAllNodesWithText("Premium+ required").fetchSemanticsNodes().isEmpty())
        tab("Profile")
        profileRow(hasText("Current plan: Premium+ trial • 7 days left")).assertExists()
    }

    /**
     * A non-numeric age disables Save; the valid values then save. "7,5" hours with a comma is 7.5
     * h, stored as 450 minutes.
     */
    @Test fun profileEditSavedChangesHomeTargetAndInvalidNumberBlocksSave() {
        tab("Profile")
        field("Age").performTextReplacement("abc")
        profileRow(hasText("Save")).assertIsNotEnabled()
        field("Age").performTextReplacement("41")
        field("Calories").performTextReplacement("1234")
        field("Sleep hours").performTextReplacement("7,5")
        profileRow(hasText("Save")).assertIsEnabled().performClick()
        assertEquals(41, vm.profile.age)
        assertEquals(1234, vm.goals.calories)
        assertEquals(450, vm.preferences.sleepGoalMinutes)
        tab("Home")
        // Matched as a list, since the target may appear more than once on Home.
        assertTrue(compose.onAllNodesWithText("1234 kcal").fetchSemanticsNodes().isNotEmpty())
    }

    @Test fun languageSwitchedToArabicTurnsRightToLeftAndBack() {
        // Root width splits the screen into left and right halves for the direction check.
        val width = compose.onRoot().fetchSemanticsNode().size.width
        // Home is the first navigation item: at the left in LTR, at the right in RTL.
        fun homeX(language: AppLanguage) = compose.onNode(hasText(text(language, "home")) and isSelectable()).fetchSemanticsNode().positionInRoot.x
        tab("Profile")
        // The Arabic option is labelled in Arabic, and "English" is still found while Arabic is
        // active, so each option keeps its own name.
        profileRow(hasText("العربية")).performClick()
        // Waits for the recomposition in the new language and direction to finish.
        compose.waitForIdle()
        assertEquals(AppLanguage.ARABIC, vm.preferences.language)
        profileRow(hasText(text(AppLanguage.ARABIC, "app_language"))).assertExists()
        // In Arabic the Home item must sit in the right half.
        assertTrue(homeX(AppLanguage.ARABIC) > width / 2)
        profileRow(hasText("English")).performClick()
        compose.waitForIdle()
        assertEquals(AppLanguage.ENGLISH, vm.preferences.language)
        assertTrue(homeX(AppLanguage.ENGLISH) < width / 2)
    }

    @Test fun moduleTurnedOffDisappearsFromHome() {
        compose.onNodeWithText("Water today").assertExists()
        tab("Profile")
        // The switch is found as a toggleable node beside the "Water" label.
        profileRow(isToggleable() and hasAnySibling(hasText("Water"))).performClick()
        compose.waitForIdle()
        assertTrue(TrackingModule.WATER !in vm.preferences.trackingModules)
        tab("Home")
        assertTrue(compose.onAllNodesWithText("Water today").fetchSemanticsNodes().isEmpty())
    }

    /**
     * The test expects Health Connect to be reported unavailable, with manual entry still working
     * on Home.
     */
    @Test fun healthConnectUnavailableShowsMessageAndManualTrackingStays() {
        tab("Profile")
        profileRow(hasText("Health Connect unavailable")).assertExists()
        compose.onNodeWithText(text(AppLanguage.ENGLISH, "health_unavailable_body")).assertExists()
        tab("Home")
        compose.onNode(hasSetTextAction() and hasText("Steps")).performScrollTo().performTextReplacement("6500")
        // The last "Save" on Home belongs to the steps and sleep fields.
        compose.onAllNodesWithText("Save").onLast().performScrollTo().performClick()
        assertEquals(6500, vm.wellnessFor().steps)
        // Manually entered steps are tagged with the source "Manual".
        assertEquals("Manual", vm.wellnessFor().stepsSource)
    }
}
