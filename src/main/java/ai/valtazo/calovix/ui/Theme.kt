/*
 * Defines fixed light and dark Material 3 color schemes and a composable wrapper. The wrapper
 * picks one scheme from the system dark-mode setting and applies it to everything it wraps.
 */
package ai.valtazo.calovix.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Roles not listed here, such as onTertiary and onBackground, keep the defaults of
 * lightColorScheme.
 */
private val LightColors = lightColorScheme(
    primary = Color(0xFF006C6D),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFB9F2F1),
    onPrimaryContainer = Color(0xFF002020),
    secondary = Color(0xFF3A5BA9),
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFDCE1FF),
    onSecondaryContainer = Color(0xFF00164C),
    tertiary = Color(0xFF6D5C78),
    tertiaryContainer = Color(0xFFF4DDFD),
    background = Color(0xFFF6FAFA),
    surface = Color(0xFFFBFDFD),
    surfaceVariant = Color(0xFFDDE8E8),
    error = Color(0xFFBA1A1A),
    outline = Color(0xFF6F7979),
)

/**
 * Roles not listed here keep the defaults of darkColorScheme. Container colors are darker than
 * their on-colors, the reverse of the light scheme.
 */
private val DarkColors = darkColorScheme(
    primary = Color(0xFF78D8D7),
    onPrimary = Color(0xFF003737),
    primaryContainer = Color(0xFF00504F),
    onPrimaryContainer = Color(0xFF98F4F3),
    secondary = Color(0xFFB5C4FF),
    onSecondary = Color(0xFF08275F),
    secondaryContainer = Color(0xFF203E77),
    onSecondaryContainer = Color(0xFFDCE1FF),
    tertiary = Color(0xFFD8BFE2),
    tertiaryContainer = Color(0xFF554460),
    background = Color(0xFF0D1414),
    surface = Color(0xFF101818),
    surfaceVariant = Color(0xFF3E4949),
    error = Color(0xFFFFB4AB),
    outline = Color(0xFF899393),
)

@Composable
fun CalovixTheme(content: @Composable () -> Unit) {
    // The dark-mode check runs during composition, so the scheme follows the current system
    // setting. No dynamic or wallpaper-based color is used, so the palette stays the same on every
    // device.
    MaterialTheme(
        colorScheme = if (isSystemInDarkTheme()) DarkColors else LightColors,
        content = content,
    )
}
