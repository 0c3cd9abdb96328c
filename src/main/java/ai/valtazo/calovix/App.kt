package ai.valtazo.calovix

import ai.valtazo.calovix.data.AppLanguage
import ai.valtazo.calovix.ui.CalovixApp
import ai.valtazo.calovix.ui.CalovixTheme
import ai.valtazo.calovix.ui.layoutDirectionFor
import ai.valtazo.calovix.ui.text
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

@Composable
fun App() {
    // Scoped to the activity, so the state survives recomposition and configuration changes.
    val vm: AppViewModel = viewModel()
    CalovixTheme { CalovixApp(vm) }
}

// Shown by Health Connect when the user asks why the app reads health data.
@Composable
fun HealthPermissionsRationale(language: AppLanguage, onClose: () -> Unit) {
    CompositionLocalProvider(LocalLayoutDirection provides layoutDirectionFor(language)) {
        Surface(Modifier.fillMaxSize()) {
            Column(
                Modifier.safeDrawingPadding().verticalScroll(rememberScrollState()).padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Text(text(language, "health_rationale_title"), style = MaterialTheme.typography.headlineSmall)
                listOf("health_rationale_body", "health_rationale_steps", "health_rationale_sleep", "health_rationale_privacy")
                    .forEach { Text(text(language, it)) }
                Button(onClick = onClose) { Text(text(language, "close")) }
            }
        }
    }
}
