/*
 * Supplies the app's Material 3 theme: one fixed dark colour scheme plus the shared typography,
 * applied to whatever content is wrapped.
 */
package de.syrarix.kettlebelltracker.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val DarkColorScheme = darkColorScheme(
    primary = Color(0xFF61AFEF),
    onPrimary = Color.Black,
    secondary = Color(0xFFC678DD),
    onSecondary = Color.Black,
    tertiary = Color(0xFF98C379),
    onTertiary = Color.Black,
    background = Color(0xFF282C34),
    onBackground = Color(0xFFABB2BF),
    surface = Color(0xFF2C313A),
    onSurface = Color(0xFFABB2BF),
    error = Color(0xFFE06C75)
)

@Composable
fun KettlebellTrackerTheme(
    content: @Composable () -> Unit
) {
    // The colour scheme is passed unconditionally, so the same dark palette applies whatever the
    // device's theme setting.
    MaterialTheme(
        colorScheme = DarkColorScheme,
        typography = Typography,
        content = content
    )
}
