/*
 * Draws one entry of a lazy language list as a clickable card. All entries share languageState: it
 * decides the highlight, is changed through SelectLanguage on click and is passed on to
 * OnboardingLanguageRow.
 */
package ai.valtazo.calovix.ui

import ai.valtazo.calovix.data.AppLanguage
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// Selectable card for each language in the onboarding list; the chosen one is highlighted
internal class LanguageItemContent(
    private val items: List<AppLanguage>,
    private val languageState: MutableState<AppLanguage>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val language = items[index]
        // Keyed on language, so the click handler is rebuilt only when a different language sits
        // at this index.
        val onSelect = remember(language) { SelectLanguage(language, languageState) }
        val container = if (languageState.value == language) {
            MaterialTheme.colorScheme.primaryContainer
        } else {
            MaterialTheme.colorScheme.surface
        }
        Card(
            onClick = onSelect,
            colors = CardDefaults.cardColors(containerColor = container),
            content = { OnboardingLanguageRow(language, languageState)(this) }
        )
    }
}
