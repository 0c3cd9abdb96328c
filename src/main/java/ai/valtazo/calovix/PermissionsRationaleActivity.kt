/*
 * Shows the health permissions rationale screen, inside the app theme and in the user's saved
 * language, and closes the activity when that screen's callback fires.
 */
package ai.valtazo.calovix

import ai.valtazo.calovix.data.AppRepository
import ai.valtazo.calovix.ui.CalovixTheme
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class PermissionsRationaleActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read the persisted language before first composition.
        val language = AppRepository(this).loadPreferences().language
        setContent {
            CalovixTheme {
                // The trailing lambda calls finish(), so dismissing the rationale ends this
                // activity.
                HealthPermissionsRationale(language) { finish() }
            }
        }
    }
}
