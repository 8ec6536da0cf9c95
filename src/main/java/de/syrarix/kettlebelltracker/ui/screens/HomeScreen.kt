/*
 * Renders the home screen from the view model's collected state. The screen shows the next workout
 * and a summary of the last session. A flag that is remembered per last session tells whether that
 * session was today. The flag disables the start button; otherwise a click passes straight to the
 * onStartTrainingClicked callback. StatItem draws each label and value pair in the summary row.
 */
package de.syrarix.kettlebelltracker.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.syrarix.kettlebelltracker.util.formatDate
import de.syrarix.kettlebelltracker.util.formatDuration
import de.syrarix.kettlebelltracker.viewmodels.HomeViewModel
import java.util.Calendar

@Composable
fun HomeScreen(
    viewModel: HomeViewModel,
    onStartTrainingClicked: () -> Unit
) {
    // collectAsState subscribes for as long as this composable is active and recomposes the screen
    // on every new emission.
    val state by viewModel.homeScreenState.collectAsState()

    // Prüfen ob heute bereits trainiert wurde
    val isTrainedToday = remember(state.lastTrainingSession) {
        // A missing session or date counts as not trained today, so the start button stays
        // enabled.
        val lastDate = state.lastTrainingSession?.date ?: return@remember false
        val today = Calendar.getInstance()
        val lastSessionDay = Calendar.getInstance().apply { time = lastDate }
        
        // Both calendars use the device's default time zone and locale. Year and day of year must
        // both match: day 42 of two different years gives false.
        today[Calendar.YEAR] == lastSessionDay[Calendar.YEAR] &&
        today[Calendar.DAY_OF_YEAR] == lastSessionDay[Calendar.DAY_OF_YEAR]
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.SpaceAround
    ) {
        Text(
            text = "Kettlebell Workout Tracker",
            style = MaterialTheme.typography.headlineMedium,
            textAlign = TextAlign.Center
        )

        // Header Card: Next Workout
        Card(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                Text(
                    "Nächstes Training",
                    style = MaterialTheme.typography.titleLarge
                )
                Spacer(modifier = Modifier.height(8.dp))
                Text("${state.nextTrainingProgram} - Tag ${state.nextTrainingBlockDay}")
                Spacer(modifier = Modifier.height(8.dp))
                Text("Ziel: ${state.nextTrainingReps} Wiederholungen pro Satz")
                Spacer(Modifier.height(16.dp))
                
                // When a session already exists for today, the button is disabled and the callback
                // cannot fire.
                Button(
                    onClick = onStartTrainingClicked,
                    // Deaktiviert Button und ändert Text
                    enabled = !isTrainedToday
                ) {
                    Text(if (isTrainedToday) "Heute bereits trainiert" else "Training starten")
                }
            }
        }

        // Card: Last performance
        Card(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top
            ) {
                Text(
                    "Letzte Leistung",
                    style = MaterialTheme.typography.titleLarge,
                    modifier = Modifier.align(Alignment.CenterHorizontally)
                )
                Spacer(modifier = Modifier.height(16.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceAround,
                    verticalAlignment = Alignment.Top
                ) {
                    // A missing session shows a dash for the date instead of calling formatDate.
                    StatItem("Datum", state.lastTrainingSession?.date?.let { formatDate(it) } ?: "–")
                    StatItem("Sätze", state.lastTrainingSession?.sets?.toString() ?: "–")
                    // A missing duration is passed to formatDuration as 0L instead of being
                    // replaced by a dash.
                    StatItem("Dauer", formatDuration(state.lastTrainingSession?.duration ?: 0L))
                    // Only weightLeft is shown. The unit sits outside the elvis operator, so a
                    // missing session renders as "–kg".
                    StatItem("Gewicht", "${state.lastTrainingSession?.weightLeft ?: "–"}kg")
                }
            }
        }
    }
}

/**
 * Stacks a small label above a larger value, centered horizontally; the caller's Row spaces these
 * columns.
 */
@Composable
fun StatItem(label: String, value: String) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
        modifier = Modifier
    ) {
        Text(label, style = MaterialTheme.typography.labelMedium)
        // The explicit fontSize of 18.sp takes precedence over the font size in bodyLarge, while
        // the style's other attributes still apply.
        Text(value, fontSize = 18.sp, style = MaterialTheme.typography.bodyLarge)
    }
}
