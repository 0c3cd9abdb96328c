/*
 * Renders one tracking module as a clickable card. It passes the shared module-set and language
 * states to both the click handler and the card body.
 */
package ai.valtazo.calovix.ui

import ai.valtazo.calovix.data.AppLanguage
import ai.valtazo.calovix.data.TrackingModule

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
fun LazyItemScope.OnboardingItemContent(
    items: List<TrackingModule>,
    index: Int,
    modulesState: MutableState<Set<TrackingModule>>,
    languageState: MutableState<AppLanguage>
) {
    // index must be within items, or this throws.
    val module = items[index]
    // NUTRITION is the only module treated as locked on.
    val lockedOn = module == TrackingModule.NUTRITION

    Card(
        onClick = remember(lockedOn, module) {
            // Kept across recompositions and rebuilt only when lockedOn or module changes.
            ModuleToggleClick(lockedOn, module, modulesState)
        },
        content = { ModuleCardContent(
            module = module,
            lockedOn = lockedOn,
            language = languageState,
            modules = modulesState
        )(this) }
    )
}
