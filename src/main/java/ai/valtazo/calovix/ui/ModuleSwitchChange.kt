/*
 * Switch callback that adds or removes one module in a shared set, following the checked value.
 */
package ai.valtazo.calovix.ui

import ai.valtazo.calovix.data.TrackingModule
import androidx.compose.runtime.MutableState

internal class ModuleSwitchChange(
    private val lockedOn: Boolean,
    private val module: TrackingModule,
    private val modulesState: MutableState<Set<TrackingModule>>,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        // Locked modules ignore every change.
        if (!lockedOn) modulesState.value = if (checked) modulesState.value + module else modulesState.value - module
    }
}
