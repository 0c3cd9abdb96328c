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
    modulesDelegate: MutableState<Set<TrackingModule>>,
    languageDelegate: MutableState<AppLanguage>
) {
    // index must lie within items, otherwise this throws IndexOutOfBoundsException.
    val module = items[index]
    val isSelected = module == TrackingModule.NUTRITION

    Card(
        onClick = remember(isSelected, module) {
            ModuleToggleClick(isSelected, module, modulesDelegate)
        },
        content = { ModuleCardContent(
            module = module,
            lockedOn = isSelected,
            language = languageDelegate,
            modules = modulesDelegate
        )(this) }
    )
}
