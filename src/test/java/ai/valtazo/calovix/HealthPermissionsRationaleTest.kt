package ai.valtazo.calovix

import ai.valtazo.calovix.data.AppLanguage
import ai.valtazo.calovix.data.AppPreferences
import ai.valtazo.calovix.data.AppRepository
import ai.valtazo.calovix.ui.text
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HealthPermissionsRationaleTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun showsRationaleInSavedLanguageAndCloses() {
        val lang = AppLanguage.GERMAN
        AppRepository(ApplicationProvider.getApplicationContext()).savePreferences(AppPreferences(language = lang))
        val activity = Robolectric.buildActivity(PermissionsRationaleActivity::class.java).setup().get()
        for (key in listOf("health_rationale_title", "health_rationale_body", "health_rationale_steps", "health_rationale_sleep", "health_rationale_privacy")) {
            compose.onNodeWithText(text(lang, key)).assertExists()
        }
        compose.onNodeWithText(text(lang, "close")).performScrollTo().performClick()
        assertTrue(activity.isFinishing)
    }
}
