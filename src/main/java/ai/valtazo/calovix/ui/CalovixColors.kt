/*
 * Holds fixed Compose colors, some named for tracked metrics such as water, sleep, steps and
 * energy.
 */
package ai.valtazo.calovix.ui

import androidx.compose.ui.graphics.Color

// Accent colors
object CalovixColors {
    val Teal = Color(0xFF006C6D)
    val TealBright = Color(0xFF00A6A6)
    val Blue = Color(0xFF3A5BA9)
    val BlueBright = Color(0xFF5F7DDE)
    val Water = Color(0xFF2E91D0)
    val Sleep = Color(0xFF6D63B5)
    val Steps = Color(0xFFB1781E)
    val Energy = Color(0xFFC75B39)
    val Success = Color(0xFF2F7D5C)
}
