/*
 * Shows an editable settings form for training time, goal sets and left and right weights, backed
 * by the view model's settings flow. Each field keeps its own text state, seeded from the
 * collected settings. That text is reset whenever the matching stored value changes. Pressing the
 * button parses all four texts, keeps the stored value for any text that fails to parse, passes
 * the results to saveSettings and then shows a confirmation snackbar.
 */
package de.syrarix.kettlebelltracker.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.input.KeyboardType
import de.syrarix.kettlebelltracker.viewmodels.SettingsViewModel
import kotlinx.coroutines.launch

@Composable
fun SettingsScreen(viewModel: SettingsViewModel) {
    // collectAsState makes the screen recompose whenever the settings flow emits a new value,
    // which is what lets the keyed remembers below react to saved changes.
    val settingsState = viewModel.settings.collectAsState()
    // The host state and coroutine scope are remembered so they survive recomposition; the scope
    // is needed because showSnackbar suspends and onClick does not.
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()

    // Initialisierung der Textfelder mit Werten aus settingsState
    val time = remember(settingsState.value.trainingTimeMinutes) { mutableStateOf(settingsState.value.trainingTimeMinutes.toString()) }
    // Keyed remember: typed text survives recomposition, but if the stored goalSets changes, e.g.
    // from 5 to 6, the field resets to "6" and any unsaved edit is dropped.
    val sets = remember(settingsState.value.goalSets) { mutableStateOf(settingsState.value.goalSets.toString()) }
    val weightLeft = remember(settingsState.value.weightLeft) { mutableStateOf(settingsState.value.weightLeft.toString()) }
    val weightRight = remember(settingsState.value.weightRight) { mutableStateOf(settingsState.value.weightRight.toString()) }

    Scaffold(snackbarHost = { SnackbarHost(snackbarHostState) }) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text("Einstellungen", style = MaterialTheme.typography.headlineSmall)

            // onValueChange accepts any text; the Number keyboard is only a hint, so letters or
            // blanks can still arrive and are handled when saving.
            OutlinedTextField(
                value = time.value,
                onValueChange = { time.value = it },
                label = { Text("Trainingszeit (Minuten)") },
                modifier = Modifier.fillMaxWidth(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
            )

            OutlinedTextField(
                value = sets.value,
                onValueChange = { sets.value = it },
                label = { Text("Ziel-Sätze") },
                modifier = Modifier.fillMaxWidth(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
            )

            // Decimal keyboards may offer a comma, which the save handler turns into a dot before
            // parsing.
            OutlinedTextField(
                value = weightLeft.value,
                onValueChange = { weightLeft.value = it },
                label = { Text("Gewicht links (kg)") },
                modifier = Modifier.fillMaxWidth(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
            )

            OutlinedTextField(
                value = weightRight.value,
                onValueChange = { weightRight.value = it },
                label = { Text("Gewicht rechts (kg)") },
                modifier = Modifier.fillMaxWidth(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
            )

            // Parsing example: "12,5" becomes "12.5" and then 12.5; "abc" or "" gives null, so the
            // stored weight is kept; "2.5" in the time field fails toIntOrNull and keeps the
            // stored minutes. Values such as 0 or -3 are passed on unchanged.
            Button(
                onClick = {
                    // Nutze .toIntOrNull() etc. und behalte Default-Werte aus settingsState.value
                    val timeVal = time.value.toIntOrNull() ?: settingsState.value.trainingTimeMinutes
                    val setsVal = sets.value.toIntOrNull() ?: settingsState.value.goalSets
                    val leftVal = weightLeft.value.replace(',', '.').toDoubleOrNull() ?: settingsState.value.weightLeft
                    val rightVal = weightRight.value.replace(',', '.').toDoubleOrNull() ?: settingsState.value.weightRight

                    viewModel.saveSettings(timeVal, setsVal, leftVal, rightVal)

                    scope.launch {
                        // Launched right after saveSettings is called, without waiting on any
                        // result from it, so the message appears even when every field fell back
                        // to its stored value.
                        snackbarHostState.showSnackbar("Einstellungen gespeichert!")
                    }
                },
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("Speichern")
            }
        }
    }
}
