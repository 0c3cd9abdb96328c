/*
 * Click callback that flips one module's membership in a shared set, deciding from current
 * membership rather than a passed value.
 */
package ai.valtazo.calovix.ui

import ai.valtazo.calovix.data.TrackingModule
import androidx.compose.runtime.MutableState

internal class ModuleToggleClick(
    private val lockedOn: Boolean,
    private val module: TrackingModule,
    private val modulesState: MutableState<Set<TrackingModule>>,
) : () -> Unit {
    override fun invoke() {
        // Locked modules are never toggled.
        if (!lockedOn) modulesState.value = if (module in modulesState.value) modulesState.value - module else modulesState.value + module
    }
}
