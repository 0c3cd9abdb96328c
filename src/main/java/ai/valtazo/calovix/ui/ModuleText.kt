/*
 * Maps every tracking module to the icon, color and text keys that present it on screen. Each when
 * lists all entries without an else, so a new TrackingModule entry does not compile until it is
 * mapped here.
 */
package ai.valtazo.calovix.ui

import ai.valtazo.calovix.data.AppLanguage
import ai.valtazo.calovix.data.TrackingModule
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.DirectionsWalk
import androidx.compose.material.icons.filled.Bedtime
import androidx.compose.material.icons.filled.FitnessCenter
import androidx.compose.material.icons.filled.MonitorWeight
import androidx.compose.material.icons.filled.Restaurant
import androidx.compose.material.icons.filled.WaterDrop
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

// Icon, accent color, title and description of each tracking module, as ModuleCardContent draws them.
internal fun moduleIcon(module: TrackingModule): ImageVector = when (module) {
    // STEPS uses the auto-mirrored icon, which flips in right-to-left layouts.
    TrackingModule.NUTRITION -> Icons.Filled.Restaurant
    TrackingModule.WATER -> Icons.Filled.WaterDrop
    TrackingModule.WEIGHT -> Icons.Filled.MonitorWeight
    TrackingModule.STEPS -> Icons.AutoMirrored.Filled.DirectionsWalk
    TrackingModule.SLEEP -> Icons.Filled.Bedtime
    TrackingModule.ACTIVITY -> Icons.Filled.FitnessCenter
}

/**
 * ACTIVITY reuses the Success color rather than a color of its own.
 */
internal fun moduleColor(module: TrackingModule): Color = when (module) {
    TrackingModule.NUTRITION -> CalovixColors.Energy
    TrackingModule.WATER -> CalovixColors.Water
    TrackingModule.WEIGHT -> CalovixColors.Blue
    TrackingModule.STEPS -> CalovixColors.Steps
    TrackingModule.SLEEP -> CalovixColors.Sleep
    TrackingModule.ACTIVITY -> CalovixColors.Success
}

// WEIGHT's title key is weight_tracking, because "weight" is the weight field's label.
internal fun moduleTitle(language: AppLanguage, module: TrackingModule): String = text(
    language,
    if (module == TrackingModule.WEIGHT) "weight_tracking" else module.name.lowercase()
)

/**
 * Derived from the enum name, so WATER reads the key module_water_desc.
 */
internal fun moduleDescription(language: AppLanguage, module: TrackingModule): String =
    text(language, "module_${module.name.lowercase()}_desc")
