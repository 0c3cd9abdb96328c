/*
 * Exercises the meal photo scanner from MainActivity: picking a gallery photo, sending it for
 * analysis, editing and saving the result to the diary, the used-up allowance and server failure
 * cases, and reopening and deleting scans from history. The test's method name selects its seed in
 * seed(), which runs inside SeedRule before the Compose rule starts the activity. The analysis API
 * base comes from the system property in API; seeds that need no server point it at UNUSED_PORT,
 * and restoreApiBase puts back the value captured when the test instance was built. Gallery picks
 * go through Robolectric's shadow activity, which hands back the result a picker would.
 */
package ai.valtazo.calovix.ui

import ai.valtazo.calovix.AppViewModel
import ai.valtazo.calovix.MainActivity
import ai.valtazo.calovix.SeedRule
import ai.valtazo.calovix.data.AppRepository
import ai.valtazo.calovix.data.MealScanRecord
import ai.valtazo.calovix.data.MealType
import ai.valtazo.calovix.data.ScannedMealItem
import ai.valtazo.calovix.data.SubscriptionState
import ai.valtazo.calovix.seedOnboarded
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.Settings
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestName
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MealPhotoScanTest {
    private val compose = createAndroidComposeRule<MainActivity>()
    private val name = TestName()
    /**
     * Captured at construction, before seed() may overwrite the property, so restoreApiBase can
     * put the earlier value back.
     */
    private val apiBase = System.getProperty(API)
    /**
     * Order matters: the name must be known when seed() runs, and the seed must be done before the
     * activity starts.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(name).around(SeedRule { seed(name.methodName) }).around(compose)

    private fun seed(test: String) {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // A fresh device key, so the stub server's weekly count for it starts at 0.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, UUID.randomUUID().toString())
        // Unknown names fall to the else branch, which starts a trial.
        when (test) {
            "usedQuotaSendsNoRequest" -> {
                seedOnboarded(freeTier = true)
                // No server: a request would end in meal_analysis_failed, not quota_used.
                System.setProperty(API, UNUSED_PORT)
                // Seven uses, 1 to 7 minutes ago, on the free tier; the test expects this to use
                // up the allowance so the app refuses before sending anything.
                AppRepository(app).saveAiUsageTimestamps(List(7) { System.currentTimeMillis() - 60_000L * (it + 1) })
            }
            "serverFailureShowsAnalysisFailed" -> { seedOnboarded(); System.setProperty(API, UNUSED_PORT) }
            "historyReopensAndDeletesScan" -> {
                seedOnboarded()
                // A real 40 × 30 JPEG under meal_scans gives the record an image file, so deleting
                // the scan can be checked to remove it.
                val photo = File(app.filesDir, "meal_scans/h1.jpg").apply { parentFile?.mkdirs() }
                photo.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
                val item = ScannedMealItem("Rice, cooked", 150.0, 195.0, 4.1, 42.3, 0.4, confidence = 0.9)
                // The record's totals repeat its single item's values.
                AppRepository(app).saveMealScans(listOf(MealScanRecord("h1", System.currentTimeMillis(), "2025-01-06", photo.path, 195.0, 4.1, 42.3, 0.4, overallConfidence = 0.9, items = listOf(item))))
            }
            else -> {
                seedOnboarded()
                // A trial already running, so the first quota the app asks the server for is Premium+'s.
                AppRepository(app).saveSubscription(SubscriptionState(trialStartedAtMs = System.currentTimeMillis(), trialEndsAtMs = System.currentTimeMillis() + 86_400_000L))
            }
        }
    }

    /**
     * Runs after each test so a property set by seed() does not leak into later tests in the same
     * JVM.
     */
    @After fun restoreApiBase() {
        if (apiBase == null) System.clearProperty(API) else System.setProperty(API, apiBase)
    }

    private val vm get() = ViewModelProvider(compose.activity)[AppViewModel::class.java]
    /**
     * Only nodes inside a dialog match, so screen text behind the scanner or history with the same
     * words is ignored.
     */
    private fun inDialog(matcher: SemanticsMatcher) = compose.onNode(matcher and hasAnyAncestor(isDialog()))
    private fun dialogText(text: String, substring: Boolean = false) = inDialog(hasText(text, substring))
    /**
     * Returns a Boolean rather than asserting, for use inside waitUntil; it matches substrings and
     * any number of nodes.
     */
    private fun shows(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    /**
     * waitUntil throws a timeout after 10 seconds if the text never appears.
     */
    private fun waitFor(text: String) = compose.waitUntil(10_000) { shows(text) }

    private fun openScanner() {
        // Waiting for "Analyze photo" makes sure the scanner dialog is composed before the next
        // step.
        compose.onNode(hasText("Scan") and isSelectable()).performClick()
        waitFor("Analyze photo")
    }

    // The photo the test makes comes back as the gallery's result, as the picker would return it.
    private fun pickGalleryPhoto() {
        val picked = File(compose.activity.cacheDir, "picked.jpg")
        // 2000 × 1500, so the stored copy can be checked for being scaled down.
        picked.outputStream().use { Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        dialogText("Upload photo").performScrollTo().performClick()
        val shadow = shadowOf(compose.activity)
        // Each call takes the next recorded start; the sequence ends at null, so first() throws if
        // no GET_CONTENT request was made.
        val request = generateSequence { shadow.nextStartedActivityForResult }.first { it.intent.action == Intent.ACTION_GET_CONTENT }
        // receiveResult returns RESULT_OK with the file URI to the launcher that sent the request.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // The "Meal photo" image appears once the app has read and stored the pick.
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("Meal photo")).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun analyze(hint: String = "") {
        // An empty hint skips typing.
        if (hint.isNotEmpty()) inDialog(hasSetTextAction() and hasText("Optional hint")).performScrollTo().performTextInput(hint)
        dialogText("Analyze photo").performScrollTo().performClick()
    }

    /**
     * Needs an analysis server at the API base that returns chicken breast, rice and olive oil
     * items, in that order.
     */
    @Test fun galleryPhotoIsAnalysedEditedAndSavedToLunch() {
        openScanner()
        pickGalleryPhoto()
        // Picking alone writes exactly one file to meal_scans; single() fails on none or several.
        // Its base name later becomes the scan id.
        val photo = File(compose.activity.filesDir, "meal_scans").listFiles()!!.single()
        // inJustDecodeBounds reads only the width and height, without decoding pixels.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }.also { BitmapFactory.decodeFile(photo.path, it) }
        // The stored copy is expected at 1024 × 768, the same 4:3 shape as the 2000 × 1500 pick.
        assertEquals(1024 to 768, bounds.outWidth to bounds.outHeight)
        val remaining = vm.aiQuota().remaining

        analyze("chicken breast, rice cooked with olive oil")
        waitFor("Olive oil")
        // A successful analysis uses exactly one unit of allowance.
        assertEquals(remaining - 1, vm.aiQuota().remaining)
        // Chicken breast 150 g -> 200 g; olive oil (third item) removed.
        compose.onAllNodes(hasSetTextAction() and hasText("Estimated quantity"))[0].performTextReplacement("200")
        // The dialog's Delete buttons follow item order, so index 2 is the third item.
        compose.onAllNodes(hasContentDescription("Delete") and hasAnyAncestor(isDialog()))[2].performScrollTo().performClick()
        compose.waitUntil(5_000) { !shows("Olive oil") }
        // 248 × 200 / 150 = 330.67; with 195 that is 525.67, shown rounded as 526 and checked
        // unrounded after saving.
        dialogText("526 kcal", substring = true).performScrollTo() // 248 × 200/150 + 195
        // The scan record already holds the edits before anything is saved to the diary.
        val scan = vm.mealScans.single()
        assertEquals(photo.nameWithoutExtension, scan.id)
        assertEquals(listOf("Chicken breast, grilled", "Rice, cooked"), scan.items.map { it.name })
        // Overall confidence is the mean of the remaining items' confidences.
        assertEquals(scan.items.map { it.confidence }.average(), scan.overallConfidence, 1e-9)

        dialogText("Lunch").performScrollTo().performClick()
        dialogText("Save to diary").performScrollTo().performClick()
        compose.waitUntil(5_000) { !shows("Save to diary") }
        // Diary entries link back to the scan by mealScanId, one per item, each as one serving.
        val entries = vm.diary.filter { it.mealScanId == scan.id }
        assertEquals(listOf("Chicken breast, grilled", "Rice, cooked"), entries.map { it.foodName })
        assertTrue(entries.all { it.meal == MealType.LUNCH && it.servings == 1.0 })
        assertEquals(525.67, entries.sumOf { it.calories }, 0.01)
        // The scan record remembers which meal it was saved to.
        assertEquals(MealType.LUNCH, vm.mealScans.single().savedMeal)
    }

    @Test fun analysisWithoutPhotoAsksForOne() {
        openScanner()
        analyze()
        dialogText("Take or upload a meal photo first.").performScrollTo()
    }

    /**
     * Free tier, seven recent uses and no server: the used-up message, not a failure, shows no
     * request was tried, and nothing is stored.
     */
    @Test fun usedQuotaSendsNoRequest() {
        openScanner()
        pickGalleryPhoto()
        analyze("rice")
        dialogText("Your AI scan allowance is used up", substring = true).performScrollTo()
        dialogText("Upgrade for more scans").performScrollTo()
        assertTrue(vm.mealScans.isEmpty())
    }

    /**
     * A failed request costs no allowance and stores no scan.
     */
    @Test fun serverFailureShowsAnalysisFailed() {
        openScanner()
        pickGalleryPhoto()
        val remaining = vm.aiQuota().remaining
        analyze("rice")
        waitFor("Meal analysis failed.")
        assertEquals(remaining, vm.aiQuota().remaining)
        assertTrue(vm.mealScans.isEmpty())
    }

    /**
     * History opens from Profile; tapping a scan reopens it, "Keep as scan only" closes it, and
     * Delete removes both the record and its photo file.
     */
    @Test fun historyReopensAndDeletesScan() {
        compose.onNode(hasText("Profile") and isSelectable()).performClick()
        // Profile is a lazy list, so the row is scrolled into composition first.
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Meal scan history"))
        compose.onNode(hasText("Meal scan history")).performClick()
        dialogText("Rice, cooked").performClick()
        waitFor("Analyze again")
        dialogText("Keep as scan only").performScrollTo().performClick()
        compose.waitUntil(5_000) { !shows("Analyze again") }

        // The path is read before deleting, since the record is gone afterwards.
        val photo = File(vm.mealScans.single().imagePath)
        inDialog(hasContentDescription("Delete")).performClick()
        waitFor("No meal scans yet")
        assertTrue(vm.mealScans.isEmpty())
        assertFalse(photo.exists())
    }

    private companion object {
        const val API = "calovix.api.base"
        /**
         * Used as an API base with no server behind it, so requests to it fail.
         */
        const val UNUSED_PORT = "http://127.0.0.1:9"
    }
}
