/*
 * Lays out one tracking module as a row: the module's icon tinted by moduleColor, then its title
 * and description in the current language, then a switch showing whether the module is in the
 * shared modules set. Toggling goes through ModuleSwitchChange, which receives both modules and
 * lockedOn. When lockedOn is true, the switch is disabled and the user cannot flip it.
 */
package ai.valtazo.calovix.ui

import ai.valtazo.calovix.data.AppLanguage
import ai.valtazo.calovix.data.TrackingModule
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Card body for one tracking module: icon, title, description and an on/off switch
internal class ModuleCardContent(
    private val module: TrackingModule,
    private val lockedOn: Boolean,
    private val language: MutableState<AppLanguage>,
    private val modules: MutableState<Set<TrackingModule>>
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(moduleIcon(module), null, tint = moduleColor(module))
            Spacer(Modifier.width(14.dp))
            // weight(1f) gives the text column the width left after the icon, spacer and switch,
            // which keeps the switch at the row's end.
            Column(Modifier.weight(1f)) {
                Text(moduleTitle(language.value, module), fontWeight = FontWeight.Bold)
                Text(moduleDescription(language.value, module), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            // Read from modules.value during composition, so assigning a new set recomposes the
            // switch with its new state.
            val checked = module in modules.value
            val onCheckedChange = remember(lockedOn, module) {
                ModuleSwitchChange(lockedOn, module, modules)
            }
            Switch(
                checked = checked,
                onCheckedChange = onCheckedChange,
                enabled = !lockedOn
            )
        }
    }
}
