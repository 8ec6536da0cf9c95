/*
 * Builds the Compose UI: a Scaffold whose bottom bar lists four screens and whose body is a
 * NavHost that shows one of them by route. Every view model comes from appViewModel, which asks
 * the caller's factory provider for a factory for the requested class. One TrainingViewModel is
 * made above the NavHost and shared by the Home start action and the Training destination. Tab
 * clicks and the start action both navigate through navigateTo.
 */
package de.syrarix.kettlebelltracker

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import de.syrarix.kettlebelltracker.ui.navigation.Screen
import de.syrarix.kettlebelltracker.ui.screens.HistoryScreen
import de.syrarix.kettlebelltracker.ui.screens.HomeScreen
import de.syrarix.kettlebelltracker.ui.screens.SettingsScreen
import de.syrarix.kettlebelltracker.ui.screens.TrainingScreen
import de.syrarix.kettlebelltracker.viewmodels.HistoryViewModel
import de.syrarix.kettlebelltracker.viewmodels.HomeViewModel
import de.syrarix.kettlebelltracker.viewmodels.SettingsViewModel
import de.syrarix.kettlebelltracker.viewmodels.TrainingViewModel

/**
 * Bottom bar items appear in this order.
 */
private val screens = listOf(Screen.Home, Screen.Training, Screen.History, Screen.Settings)

/**
 * Bottom navigation over the four screens. TrainingViewModel is taken here, outside the NavHost,
 * so its owner is the activity and it is the same one that every HomeViewModel observes.
 */
@Composable
fun App(viewModelFactoryProvider: (Class<ViewModel>) -> ViewModelProvider.Factory) {
    val navController = rememberNavController()
    val trainingViewModel: TrainingViewModel = appViewModel(viewModelFactoryProvider)
    // Reading the back stack as state recomposes the bar on every navigation; the route is null
    // before the first entry exists, and then no item is selected.
    val currentRoute = navController.currentBackStackEntryAsState().value?.destination?.route

    Scaffold(
        bottomBar = {
            NavigationBar {
                screens.forEach { screen ->
                    NavigationBarItem(
                        selected = currentRoute == screen.route,
                        onClick = { navController.navigateTo(screen.route) },
                        icon = { Icon(screen.icon, contentDescription = screen.title) },
                        label = { Text(screen.title) }
                    )
                }
            }
        }
    ) { padding ->
        NavHost(
            navController = navController,
            startDestination = Screen.Home.route,
            modifier = Modifier.padding(padding)
        ) {
            composable(Screen.Home.route) {
                // Starts the training before switching tabs, so Training composes with the started
                // state.
                HomeScreen(
                    viewModel = appViewModel<HomeViewModel>(viewModelFactoryProvider),
                    onStartTrainingClicked = {
                        trainingViewModel.startTraining()
                        navController.navigateTo(Screen.Training.route)
                    }
                )
            }
            // Calling appViewModel here instead would create a separate instance scoped to this
            // destination's back stack entry.
            composable(Screen.Training.route) { TrainingScreen(trainingViewModel) }
            composable(Screen.History.route) {
                // Inside a destination, viewModel() is scoped to that destination's back stack
                // entry, so History and Settings each get their own view model.
                HistoryScreen(appViewModel<HistoryViewModel>(viewModelFactoryProvider))
            }
            composable(Screen.Settings.route) {
                SettingsScreen(appViewModel<SettingsViewModel>(viewModelFactoryProvider))
            }
        }
    }
}

/**
 * Pops to the start destination and saves the popped state, so the stack is Home plus at most one
 * tab. For example, Home, then History, then Settings leaves Home and Settings, and returning to
 * History restores its saved state.
 */
private fun NavController.navigateTo(route: String) = navigate(route) {
    popUpTo(graph.findStartDestination().id) { saveState = true }
    launchSingleTop = true
    restoreState = true
}

/**
 * The cast only retypes VM's class for the provider. viewModel uses the factory only when no
 * instance is stored yet.
 */
@Suppress("UNCHECKED_CAST")
@Composable
private inline fun <reified VM : ViewModel> appViewModel(
    viewModelFactoryProvider: (Class<ViewModel>) -> ViewModelProvider.Factory
): VM = viewModel(factory = viewModelFactoryProvider(VM::class.java as Class<ViewModel>))
