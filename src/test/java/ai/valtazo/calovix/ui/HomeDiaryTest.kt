/*
 * Drives MainActivity through Compose test nodes to check the Home and Diary screens: food search
 * and removal, water, weight, manual steps and sleep, the free-tier locks and the daily coach
 * card. The rule chain runs TestName first, then SeedRule, then the Compose rule, so the seed can
 * read the test's method name and stored data is in place before the activity starts. Each test
 * acts on the UI by label, then checks both the text shown and the AppViewModel state.
 */
package ai.valtazo.calovix.ui

import ai.valtazo.calovix.AppViewModel
import ai.valtazo.calovix.MainActivity
import ai.valtazo.calovix.SeedRule
import ai.valtazo.calovix.data.AppPreferences
import ai.valtazo.calovix.data.FoodCatalog
import ai.valtazo.calovix.data.MealType
import ai.valtazo.calovix.data.TrackingModule
import ai.valtazo.calovix.seedOnboarded
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestName
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// AndroidViewModelFactory keeps the first test's Application in a static, so later tests would get a
// view model over that test's storage; clearing it makes each test's view model use its own app.
@RunWith(RobolectricTestRunner::class)
class HomeDiaryTest {
    /**
     * Not a rule on its own; it only runs as the innermost link of the chain, after seeding.
     */
    private val compose = createAndroidComposeRule<MainActivity>()
    private val name = TestName()
    /**
     * Tests whose names start with "free" are seeded on the free tier; all others get
     * seedOnboarded's default. Every tracking module is on, so the water, weight, steps and sleep
     * fields exist on Home.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(name)
        .around(SeedRule { seedOnboarded(preferences = AppPreferences(trackingModules = TrackingModule.entries.toSet()), freeTier = name.methodName.startsWith("free")) })
        .around(compose)

    /**
     * A getter, so each use asks the current activity's ViewModelProvider for the AppViewModel the
     * screens share.
     */
    private val vm get() = ViewModelProvider(compose.activity)[AppViewModel::class.java]
    /**
     * isSelectable limits the match to navigation items, so a title with the same words is not
     * clicked.
     */
    private fun tab(label: String) = compose.onNode(hasText(label) and isSelectable()).performClick()
    /**
     * Fields are matched by label plus a set-text action, which sets them apart from plain text
     * with the same words.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))
    /**
     * index picks among nodes with the same text: Home has more than one "Save", with index 0 for
     * weight and index 1 for steps and sleep.
     */
    private fun click(label: String, index: Int = 0) = compose.onAllNodesWithText(label)[index].performScrollTo().performClick()
    /**
     * performScrollTo fails unless exactly one node has the text, so this also checks the text is
     * not duplicated.
     */
    private fun shown(text: String) = compose.onNodeWithText(text).performScrollTo()

    /**
     * A non-number serving count must disable the add button; 2 servings then show 210 kcal, so
     * one banana serving counts as 105 kcal.
     */
    @Test fun foodSearchedAndAddedShowsOnHomeAndInDiaryUntilRemoved() {
        tab("Diary")
        click("Add food")
        field("Search foods").performTextInput("banana")
        compose.onNodeWithText("Banana").performClick()
        field("Servings").performTextReplacement("x")
        compose.onNodeWithText("Add to Breakfast").assertIsNotEnabled()
        field("Servings").performTextReplacement("2")
        compose.onNodeWithText("Add to Breakfast").performClick()
        shown("2 × 1 medium (118 g) • 210 kcal")
        tab("Home")
        shown("Banana")
        tab("Diary")
        // Only one entry is logged, so the single Remove button belongs to the banana.
        compose.onNode(hasContentDescription("Remove")).performScrollTo().performClick()
        shown("Nothing logged yet")
        assertTrue(vm.diary.isEmpty())
    }

    /**
     * "abc" is added first; the later check of exactly 250 ml shows the bad input added nothing.
     * The comma in "72,5" must be read as a decimal point.
     */
    @Test fun waterAndWeightAreLogged() {
        field("Add water (ml)").performScrollTo().performTextInput("abc")
        click("Add")
        // Replacement, since the field may still hold "abc".
        field("Add water (ml)").performScrollTo().performTextReplacement("250")
        click("Add")
        assertEquals(250, vm.waterMl)
        shown("250 / 2000 ml")
        field("Log weight (kg)").performScrollTo().performTextInput("72,5")
        click("Save")
        shown("72.5 kg")
        assertEquals(72.5, vm.profile.weightKg, 0.0)
    }

    /**
     * The name does not start with "free", so the steps and sleep fields are unlocked.
     */
    @Test fun trialEntersStepsAndSleepManually() {
        field("Steps").performScrollTo().performTextInput("9000")
        field("Sleep hours").performScrollTo().performTextInput("7")
        field("Sleep minutes").performScrollTo().performTextInput("30")
        click("Save", 1)
        shown("9000 / 8000")
        shown("7h 30m")
        field("Steps").performScrollTo().performTextInput("many")
        field("Sleep hours").performScrollTo().performTextInput("8")
        field("Sleep minutes").performScrollTo().performTextInput("x")
        click("Save", 1)
        // The second save has non-numeric steps and minutes, and must leave the stored values at
        // 9000 steps and 7 h 30 m, which is 450 minutes.
        assertEquals(9000 to 450, vm.wellnessFor().let { it.steps to it.sleepMinutes })
    }

    @Test fun freeTierLocksStepsAndSleep() {
        shown("Premium+ required")
        compose.onNode(hasSetTextAction() and hasText("Sleep hours")).assertDoesNotExist()
        tab("Diary")
        shown("Free diary history: last 7 days")
    }

    /**
     * Egg and rice leave protein short, so the card shows the remaining protein and suggestions;
     * 20 servings of lentils then close the gaps and the card turns to the on-track message.
     */
    @Test fun coachCardShowsGapsSuggestionsAndOnTrack() {
        val foods = FoodCatalog.localized(vm.preferences.language).associateBy { it.id }
        // runOnIdle makes the writes on the UI thread once Compose is idle, so the next
        // recomposition sees them.
        compose.runOnIdle {
            vm.addFood(foods.getValue("egg"), MealType.BREAKFAST, 1.0)
            vm.addFood(foods.getValue("rice"), MealType.LUNCH, 1.0)
        }
        // Read after the adds, so the expected numbers match the advice the card shows.
        val advice = vm.dailyCoachAdvice()
        shown("Calovix Daily Coach")
        shown("Protein remaining: ${Math.round(advice.missingProteinG)} g")
        shown("Good options for your next meal or snack")
        val first = advice.suggestions.first()
        // The reason text is looked up by "reason_" plus the lowercased enum name, in the
        // preferences language.
        shown("• ${first.food.name} — ${coachText(vm.preferences.language, "reason_" + first.reason.name.lowercase())}")
        compose.runOnIdle { vm.addFood(foods.getValue("lentils"), MealType.DINNER, 20.0) }
        shown("Your protein and fiber intake is on track for today.")
    }
}
