/*
 * Holds reusable slot lambdas that draw fixed Material icons, a text star and a white camera icon.
 * Each is a no-argument composable value, so it fits a composable slot parameter directly. None
 * reads state, so each can be used anywhere in any order.
 */
package ai.valtazo.calovix.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color

/**
 * Every Icon here passes a null contentDescription, so accessibility services skip it, and any
 * spoken label must come from the enclosing control.
 */
object ScreenIcons {

internal val autoAwesomeIcon: @Composable () -> Unit = {
    Icon(imageVector =
    Icons.Default.AutoAwesome,
        contentDescription = null)
}

internal val chevronLeftIcon: @Composable () -> Unit = {
    Icon(imageVector =
    Icons.Default.ChevronLeft,
        contentDescription = null)
}

internal val chevronRightIcon: @Composable () -> Unit = {
    Icon(imageVector =
    Icons.Default.ChevronRight,
        contentDescription = null)
}

internal val infoIcon: @Composable () -> Unit = {
    Icon(imageVector =
    Icons.Default.Info,
        contentDescription = null)
}

internal val searchIcon: @Composable () -> Unit = {
    Icon(imageVector =
    Icons.Default.Search,
        contentDescription = null)
}

internal val micIcon: @Composable () -> Unit = {
    Icon(imageVector =
    Icons.Default.Mic,
        contentDescription = null)
}

internal val qrCodeScannerIcon: @Composable () -> Unit = {
    Icon(imageVector =
    Icons.Default.QrCodeScanner,
        contentDescription = null)
}

/**
 * The star is a Text glyph, so its size and colour follow the current text style rather than icon
 * tinting.
 */
internal val starGlyph: @Composable () -> Unit = {
    Text(text = "★")
}

/**
 * The white tint ignores the theme, so the icon shows only on dark or coloured backgrounds.
 */
internal val whiteCameraIcon: @Composable () -> Unit = {
    Box(
        contentAlignment = Alignment.Center) {
        // The Box centres the icon when incoming minimum constraints make it larger than the icon.
        Icon(
            imageVector =
            Icons.Default.PhotoCamera,
            contentDescription = null,
            tint = Color.White)
    }
}
}
