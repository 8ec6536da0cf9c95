/*
 * Defines the fixed set of navigation destinations, each a singleton carrying its route key,
 * visible label and icon; because the class is sealed, a when over Screen must cover all four
 * objects.
 */
package de.syrarix.kettlebelltracker.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Settings
import androidx.compose.ui.graphics.vector.ImageVector

sealed class Screen(val route: String, val title: String, val icon: ImageVector) {
    object Home : Screen("home", "Home", Icons.Default.Home)
    object Training : Screen("training", "Training", Icons.Default.PlayArrow)
    object History : Screen("history", "Historie", Icons.Default.DateRange)
    object Settings : Screen("settings", "Einstellungen", Icons.Default.Settings)
}
