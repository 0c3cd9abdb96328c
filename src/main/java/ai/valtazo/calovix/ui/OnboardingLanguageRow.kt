/*
 * Draws one language option as a full-width row with a radio button and a bold display name, bound
 * to a shared language state. Clicking the button writes this row's language into that state, so
 * rows sharing the state for other languages show as unselected.
 */
package ai.valtazo.calovix.ui

import ai.valtazo.calovix.data.AppLanguage
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class OnboardingLanguageRow(
    private val language: AppLanguage,
    private val languageState: MutableState<AppLanguage>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Reading the state here makes the row recompose when the shared language changes, so
            // the radio mark follows the selection.
            val selected = languageState.value == language
            // The click lambda is remembered per language, so the same instance is reused across
            // recompositions.
            val onClick = remember(language) { { languageState.value = language } }
            RadioButton(selected = selected, onClick = onClick)
            Spacer(Modifier.width(8.dp))
            Text(language.displayName, fontWeight = FontWeight.SemiBold)
        }
    }
}
