package ai.valtazo.calovix

import ai.valtazo.calovix.data.AppLanguage
import ai.valtazo.calovix.data.AppPreferences
import ai.valtazo.calovix.data.AppRepository
import ai.valtazo.calovix.data.GoalType
import ai.valtazo.calovix.data.Sex
import ai.valtazo.calovix.data.TrackingModule
import ai.valtazo.calovix.ui.text
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(SeedRule {}).around(compose)

    private fun press(lang: AppLanguage, key: String) = compose.onNodeWithText(text(lang, key)).performClick()

    private fun type(lang: AppLanguage, key: String, value: String) =
        compose.onNodeWithText(text(lang, key)).performScrollTo().performTextReplacement(value)

    private fun fillPlan(lang: AppLanguage, age: String) {
        type(lang, "name", "Sam")
        type(lang, "age", age)
        type(lang, "height", "170")
        type(lang, "weight", "72,5")
        type(lang, "goal_weight", "68")
    }

    // From the first screen to the language step, where lang is chosen.
    private fun chooseLanguage(lang: AppLanguage) {
        press(AppLanguage.ENGLISH, "continue")
        compose.onNodeWithText(lang.displayName).performClick()
    }

    // From the language step through every later step to Home.
    private fun finishOnboarding(lang: AppLanguage) {
        press(lang, "continue")
        fillPlan(lang, "34")
        compose.onNodeWithText(text(lang, "female")).performScrollTo().performClick()
        compose.onNodeWithText(text(lang, "goal_maintain")).performScrollTo().performClick()
        compose.onNodeWithText(text(lang, "suggested_target")).performScrollTo()
        press(lang, "continue")
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text(lang, "steps")))
        compose.onNodeWithText(text(lang, "steps")).performClick()
        press(lang, "continue")
        compose.onNodeWithText(text(lang, "trial_title")).assertExists()
        press(lang, "start_tracking")
        compose.onAllNodesWithText(text(lang, "diary")).onFirst().assertExists()
    }

    private fun assertSaved(lang: AppLanguage) {
        val vm = ViewModelProvider(compose.activity)[AppViewModel::class.java]
        val repo = AppRepository(ApplicationProvider.getApplicationContext())
        for (profile in listOf(vm.profile, repo.loadProfile())) {
            assertTrue(profile.onboardingComplete)
            assertEquals("Sam", profile.name)
            assertEquals(34, profile.age)
            assertEquals(Sex.FEMALE, profile.sex)
            assertEquals(72.5, profile.weightKg, 0.0)
            assertEquals(GoalType.MAINTAIN, profile.goalType)
        }
        val prefs = repo.loadPreferences()
        assertEquals(lang, prefs.language)
        assertEquals(AppPreferences().trackingModules + TrackingModule.STEPS, prefs.trackingModules)
        assertTrue(repo.loadSubscription().isTrialActive())
    }

    @Test
    fun onboardingInEnglishReachesHome() {
        chooseLanguage(AppLanguage.ENGLISH)
        finishOnboarding(AppLanguage.ENGLISH)
        assertSaved(AppLanguage.ENGLISH)
    }

    @Test
    fun onboardingInArabicIsRightToLeftAndReachesHome() {
        chooseLanguage(AppLanguage.ARABIC)
        compose.onNodeWithText(text(AppLanguage.ARABIC, "choose_language")).assertExists()
        // Right-to-left puts Back at the right end of the bar and Continue at the left.
        val back = compose.onNodeWithText(text(AppLanguage.ARABIC, "back")).getUnclippedBoundsInRoot()
        val next = compose.onNodeWithText(text(AppLanguage.ARABIC, "continue")).getUnclippedBoundsInRoot()
        assertTrue(back.left > next.left)
        finishOnboarding(AppLanguage.ARABIC)
        assertSaved(AppLanguage.ARABIC)
    }

    @Test
    fun emptyOrNonNumericFieldKeepsContinueDisabled() {
        val lang = AppLanguage.ENGLISH
        press(lang, "continue")
        press(lang, "continue")
        fillPlan(lang, "abc")
        compose.onNodeWithText(text(lang, "continue")).assertIsNotEnabled()
        compose.onNodeWithText(text(lang, "suggested_target")).assertDoesNotExist()
        type(lang, "age", "")
        compose.onNodeWithText(text(lang, "continue")).assertIsNotEnabled()
        type(lang, "age", "34")
        compose.onNodeWithText(text(lang, "continue")).assertIsEnabled()
        compose.onNodeWithText(text(lang, "suggested_target")).assertExists()
    }
}
