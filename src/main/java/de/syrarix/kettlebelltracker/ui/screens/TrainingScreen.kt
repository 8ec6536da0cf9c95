/*
 * Shows a running kettlebell workout, built entirely from the view model's training state.
 * TrainingScreen collects that state and shows the round timer card and the remaining time only
 * while a round is active. It always shows set progress, and it offers buttons that forward taps
 * to completeSet and finishTraining. Neither composable holds state of its own: every change
 * returns through the collected state and triggers recomposition. RoundTimerCard is a pure display
 * of remaining and total round seconds; it switches colours and labels at 10 seconds and at zero,
 * and it shows overtime as a "+"-prefixed duration.
 */
package de.syrarix.kettlebelltracker.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.syrarix.kettlebelltracker.util.formatDuration
import de.syrarix.kettlebelltracker.viewmodels.TrainingViewModel

@Composable

fun TrainingScreen(viewModel: TrainingViewModel) {
    // Subscribes to the view model's state flow; each new emission recomposes the whole screen
    // with the fresh values.
    val trainingState by viewModel.trainingState.collectAsState()

 
    // The finish button appears only once the remaining time has run out while training is still
    // running, e.g. remainingSeconds 0 with isTrainingRunning true shows it, while 5 seconds left
    // hides it.
    val canFinish = trainingState.remainingSeconds <= 0 && trainingState.isTrainingRunning

    Column( // Erstellt vertikale Anordnung der Ui-Elemente
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.SpaceEvenly
    ) {

        // Runden timer
        if (trainingState.isRoundActive) {
            // Passes the raw round seconds through unchanged; the card itself treats zero and
            // negative values as expired or overtime.
            RoundTimerCard(
                timeRemaining = trainingState.currentRoundTime,
                totalTime = trainingState.totalRoundTime
            )
        }


        // Verbleibende Zeit
        if (trainingState.isRoundActive) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top  // Text OBEN
            ) {
                Text(
                    "Verbleibende Zeit",
                    style = MaterialTheme.typography.titleLarge
                )
                // Turns to the error colour at 10 seconds or less, which also covers zero and any
                // negative value.
                Text(
                    formatDuration(trainingState.remainingSeconds),
                    fontSize = 72.sp,
                    fontWeight = FontWeight.Bold,
                    color = if (trainingState.remainingSeconds <= 10)
                        MaterialTheme.colorScheme.error
                    else MaterialTheme.colorScheme.onSurface
                )
            }
        }

        // Set anzeige
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top  // Text oben
        ) {
            Text(
                "Sätze",
                style = MaterialTheme.typography.titleLarge
            )
            // Displays the two counters as they are; nothing here caps setsDone at goalSets, so
            // the numbers are shown even if setsDone exceeds the goal.
            Text(
                "${trainingState.setsDone} / ${trainingState.goalSets}",
                fontSize = 60.sp,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.tertiary
            )
            Text(
                "${trainingState.repsPerSet} Wiederholungen",
                fontSize = 24.sp,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f)
            )
        }


        // Button & Aktion

        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            if (trainingState.isRoundActive) {
                // Visible whenever a round is active, but disabled unless training is running, so
                // taps only reach completeSet during a running workout.
                Button(
                    onClick = { viewModel.completeSet() },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(60.dp),
                    // Button nur aktivierbar wenn Workout läuft
                    enabled = trainingState.isTrainingRunning
                ) {
                    Text(
                        "Satz abgeschlossen",
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
            // Training beenden
            if (canFinish) {
                // Coloured with the error container colour to set it apart from the set button;
                // all effects of ending the training live in finishTraining.
                Button(
                    onClick = { viewModel.finishTraining() },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.error
                    )
                ) {
                    Text(
                        "Training beenden",
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}

@Composable
fun RoundTimerCard(timeRemaining: Int, totalTime: Int) {
    // The background uses the same thresholds as the ring and the time text: error container at
    // zero or below, translucent tertiary at 10 seconds or less, otherwise primary container.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(8.dp),
        colors = CardDefaults.cardColors(
            containerColor = when {
                timeRemaining <= 0 -> MaterialTheme.colorScheme.errorContainer
                timeRemaining <= 10 -> MaterialTheme.colorScheme.tertiary.copy(alpha = 0.3f)
                else -> MaterialTheme.colorScheme.primaryContainer
            }
        )
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top  // Text GANZ OBEN
        ) {
            // The title flips to the expiry message already at exactly zero, not only once the
            // time is negative.
            Text(
                if (timeRemaining <= 0) "Zeit abgelaufen!" else "Rundenzeit",
                style = MaterialTheme.typography.titleLarge,
                color = if (timeRemaining <= 0)
                    MaterialTheme.colorScheme.error
                else MaterialTheme.colorScheme.primary
            )

            Spacer(Modifier.height(16.dp))

            Box(
                modifier = Modifier.size(120.dp),
                contentAlignment = Alignment.Center
            ) {
                // Progress is the elapsed fraction of the round, e.g. total 60 and remaining 15
                // gives (60 − 15) / 60 = 0.75. A negative remaining time fills the circle. A total
                // of zero falls through to 0f, which avoids dividing by zero.
                val progress = if (totalTime > 0 && timeRemaining >= 0) {
                    (totalTime - timeRemaining).toFloat() / totalTime
                } else if (timeRemaining < 0) {
                    1f // Voller Kreis wenn überzogen
                } else {
                    0f
                }

                // The ring colour follows the same zero and 10-second thresholds as the card
                // background, so both change together.
                CircularProgressIndicator(
                    progress = progress,
                    modifier = Modifier.fillMaxSize(),
                    color = when {
                        timeRemaining <= 0 -> MaterialTheme.colorScheme.error
                        timeRemaining <= 10 -> MaterialTheme.colorScheme.tertiary
                        else -> MaterialTheme.colorScheme.primary
                    },
                    strokeWidth = 8.dp
                )

                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top  // Zeit OBEN im Kreis
                ) {
                    // Overtime is shown by negating the value before formatting and prefixing "+",
                    // e.g. −7 seconds becomes "+" followed by formatDuration(7).
                    Text(
                        if (timeRemaining >= 0) formatDuration(timeRemaining)
                        else "+${formatDuration(-timeRemaining)}",
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold,
                        color = when {
                            timeRemaining <= 0 -> MaterialTheme.colorScheme.error
                            timeRemaining <= 10 -> MaterialTheme.colorScheme.tertiary
                            else -> MaterialTheme.colorScheme.primary
                        }
                    )

                    // Like the title, this label switches at zero, so a round at exactly 0 seconds
                    // already reads as overdrawn.
                    Text(
                        if (timeRemaining <= 0) "überzogen" else "verbleibend",
                        fontSize = 12.sp,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f)
                    )
                }
            }
        }
    }
}
