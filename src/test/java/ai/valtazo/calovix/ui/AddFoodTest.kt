/*
 * Runs the app under Robolectric as an onboarded user and works the Add food screen for Lunch
 * through Compose test nodes. After each interaction the tests read results from the activity's
 * AppViewModel: diary entries, custom foods and favorites. Outcomes that arrive later are awaited
 * by text with a ten-second limit. Voice input is faked by registering a speech recognizer with
 * the shadow package manager and then returning a result to the activity.
 */
package ai.valtazo.calovix.ui

import ai.valtazo.calovix.AppViewModel
import ai.valtazo.calovix.MainActivity
import ai.valtazo.calovix.SeedRule
import ai.valtazo.calovix.data.MealType
import ai.valtazo.calovix.seedOnboarded
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.speech.RecognizerIntent
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AddFoodTest {
    private val compose = createAndroidComposeRule<MainActivity>()
    /**
     * SeedRule is the outer rule, so the onboarded data is seeded before the compose rule launches
     * MainActivity.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(SeedRule { seedOnboarded() }).around(compose)

    /**
     * Looks up the same ViewModel the activity's screens use, so the tests see its state directly.
     */
    private val vm get() = ViewModelProvider(compose.activity)[AppViewModel::class.java]
    /**
     * Finds a text input by the label or text it shows.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))
    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = compose.waitUntil(10_000) { shows(text) }
    /**
     * The vertical position of a node; a smaller value means it appears higher in the list.
     */
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    // Opens Add food for Lunch from the Diary.
    @Before fun openLunch() {
        compose.onNode(hasText("Diary") and isSelectable()).performClick()
        // The second "Add food" button on the Diary is the one for Lunch.
        compose.onAllNodesWithText("Add food")[1].performScrollTo().performClick()
    }

    @Test fun customFoodWithBarcodeIsFoundLocallyAndAdded() {
        compose.onNodeWithText("Custom food").performClick()
        field("Food name").performTextInput("Protein pancake")
        // Non-numeric calories must keep the create button disabled.
        field("Calories").performTextInput("abc")
        compose.onNodeWithText("Create custom food").assertIsNotEnabled()
        field("Calories").performTextReplacement("250")
        // A comma decimal is entered here and later stored as 20.5.
        field("Protein").performTextInput("20,5")
        field("Barcode (optional)").performTextInput("12345678")
        compose.onNodeWithText("Create custom food").performScrollTo().performClick()
        // Closes the dialog so the search field is reachable again.
        compose.onNodeWithText("Cancel").performClick()
        // Searching by the barcode must find the new custom food.
        field("Search foods").performTextInput("12345678")
        waitFor("Add to Lunch")
        compose.onNodeWithText("Add to Lunch").performClick()
        val entry = vm.diary.single()
        assertEquals(listOf("Protein pancake", "250.0", "20.5", "LUNCH"), listOf(entry.foodName, "${entry.calories}", "${entry.protein}", entry.meal.name))
        assertTrue(vm.customFoods.single().custom)
    }

    @Test fun typedBarcodeFoundOnServerOrNotFound() {
        compose.onNode(hasContentDescription("Barcode")).performClick()
        // The barcode button shows the scanner error message here instead of a scanner.
        waitFor("Scanner cannot start here.")
        // A full 13-digit code resolves to a food in the results.
        field("Search foods").performTextInput("4001234000268")
        waitFor("Rice, cooked")
        compose.onNodeWithText("Cancel").performClick()
        // A shorter 8-digit code with no match shows the not-found message.
        field("Search foods").performTextReplacement("40012340")
        waitFor("Barcode not found in the food database.")
    }

    @Test fun voiceResultPicksFoodAndServings() {
        val app = compose.activity.application
        // Makes starting an activity check for a resolving handler, so with no recognizer
        // installed the voice button reports that voice is unavailable.
        shadowOf(app).checkActivities(true)
        compose.onNode(hasContentDescription("Voice")).performClick()
        waitFor("Voice recognition is not available on this device.")

        val recognizer = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        // Registers a fake recognizer, so the second press starts the speech intent for a result.
        shadowOf(app.packageManager).addResolveInfoForIntent(recognizer, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "test.voice"; name = "test.voice.Recognizer" }
        })
        compose.onNode(hasContentDescription("Voice")).performClick()
        val shadow = shadowOf(compose.activity)
        // Drains started activities until the speech request appears; the sequence ends at null,
        // so first() fails the test if the request was never sent.
        val request = generateSequence { shadow.nextStartedActivityForResult }.first { it.intent.action == RecognizerIntent.ACTION_RECOGNIZE_SPEECH }
        assertEquals("Say what you ate, for example: two eggs", request.intent.getStringExtra(RecognizerIntent.EXTRA_PROMPT))
        // Returns "two bananas" as the recognized speech; the app must map it to Banana with 2
        // servings.
        shadow.receiveResult(request.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("two bananas")))
        waitFor("Add to Lunch")
        compose.onNodeWithText("Add to Lunch").performClick()
        assertEquals("Banana" to 2.0, vm.diary.single().let { it.foodName to it.servings })
    }

    @Test fun favoritesComeFirst() {
        field("Search foods").performTextInput("rice, cooked")
        // Before any favorite, brown rice lists above white rice.
        assertTrue(top("Brown rice, cooked") < top("White rice, cooked"))
        // Toggling favorite on the food keyed "rice" moves White rice, cooked above Brown rice,
        // cooked and stores only that key.
        compose.onNodeWithTag("favorite_rice").performClick()
        assertTrue(top("White rice, cooked") < top("Brown rice, cooked"))
        assertEquals(setOf("rice"), vm.favorites)
    }
}
