/*
 * Shows the stored training sessions as a table and lets the user edit or delete a single session
 * in a dialog. HistoryScreen collects the session list from HistoryViewModel and draws one header
 * row plus one HistoryItem card per session. Tapping a card opens EditHistoryDialog, which keeps
 * the editable fields as text until Save is pressed. The dialog then builds a changed copy of the
 * session and sends it through HistoryItem's callbacks to the view model's updateSession or
 * deleteSession. The list redraws only when the view model publishes a new history value.
 */
package de.syrarix.kettlebelltracker.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import de.syrarix.kettlebelltracker.data.local.TrainingSession
import de.syrarix.kettlebelltracker.util.formatDate
import de.syrarix.kettlebelltracker.util.formatDuration
import de.syrarix.kettlebelltracker.viewmodels.HistoryViewModel

/**
 * Top-level history screen; the view model owns the list and every change to it, and this function
 * only reads its current value and forwards edit and delete requests.
 */
@Composable
fun HistoryScreen(
    viewModel: HistoryViewModel
) {
    // Collecting the history as Compose state recomposes the screen each time the view model emits
    // a new list, for example after an update or a delete.
    val history by viewModel.history.collectAsState()

    // An empty list shows a centered hint instead of a table that has only its header row.
    if (history.isEmpty()) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Text("Noch keine Trainingsdaten vorhanden.")
        }
    } else {
        // The header row is the first lazy item, so it scrolls away with the sessions and is not
        // pinned to the top.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Header-Zeile mit Trennlinie
            item {
                Column {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 8.dp),
                        horizontalArrangement = Arrangement.Center
                    ) {
                        // These weights (1, 0.5, 0.7, 0.5) must match the weights of the four Text
                        // cells in HistoryItem, or the header labels will not line up with the
                        // data columns.
                        Text("Datum", modifier = Modifier.weight(1f), fontWeight = FontWeight.Bold)
                        Text("Sätze", modifier = Modifier.weight(0.5f), fontWeight = FontWeight.Bold)
                        Text("Dauer", modifier = Modifier.weight(0.7f), fontWeight = FontWeight.Bold)
                        Text("Wdh/Satz", modifier = Modifier.weight(0.5f), fontWeight = FontWeight.Bold)
                    }
                    HorizontalDivider(thickness = 1.dp, color = Color.Black)
                }
            }

            // Datenzeilen:
            items(history) { session ->
                HistoryItem(
                    session = session,
                    onUpdate = { updatedSession ->
                        viewModel.updateSession(updatedSession)
                    },
                    onDelete = { sessionToDelete ->
                        viewModel.deleteSession(sessionToDelete)
                    }
                )
            }
        }
    }
}

/**
 * One table row drawn as a clickable card; it owns only the flag for whether its edit dialog is
 * open and passes edits and deletes to the caller.
 */
@Composable
fun HistoryItem(
    session: TrainingSession,
    onUpdate: (TrainingSession) -> Unit,
    onDelete: (TrainingSession) -> Unit
) {
    // Each row keeps its own dialog flag, so at most one dialog opens per tapped card, and the
    // flag is reset whenever the dialog saves, deletes or is dismissed.
    var showEditDialog by remember { mutableStateOf(false) }

    // Card-Item ohne (farbigen) Rand
    Card(
        modifier = Modifier
            .fillMaxWidth(),
        onClick = { showEditDialog = true }
    ) {
        Row(
            modifier = Modifier
                .padding(16.dp),
            horizontalArrangement = Arrangement.Start, // Alle Elemente links
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = formatDate(session.date),
                modifier = Modifier.weight(1f)
            )
            Text(
                text = session.sets.toString(),
                modifier = Modifier.weight(0.5f)
            )
            Text(
                text = formatDuration(session.duration),
                modifier = Modifier.weight(0.7f)
            )
            Text(
                text = session.repsPerSet.toString(),
                modifier = Modifier.weight(0.5f)
            )
        }
    }

    // Dialog für Bearbeitung (falls nötig)
    if (showEditDialog) {
        // Delete passes the session this row shows, while save passes the changed copy built by
        // the dialog; both callbacks also close the dialog.
        EditHistoryDialog(
            session = session,
            onDismiss = { showEditDialog = false },
            onSave = { updatedSession ->
                onUpdate(updatedSession)
                showEditDialog = false
            },
            onDelete = {
                onDelete(session)
                showEditDialog = false
            }
        )
    }
}
/**
 * Edit dialog for one session. It holds text drafts of the fields, filters what can be typed into
 * them, and on Save turns the drafts back into numbers in a copy of the session. Date, program and
 * block day are shown but cannot be changed.
 */
@Composable
fun EditHistoryDialog(
    session: TrainingSession,
    onDismiss: () -> Unit,
    onSave: (TrainingSession) -> Unit,
    onDelete: () -> Unit
) {
    // Hier sind nur die bearbeitbaren Felder mit Staat hinterlegt
    var editedSets by remember { mutableStateOf(session.sets.toString()) }
    // The drafts are remembered without a key, but the dialog leaves the composition when it
    // closes, so each time it reopens they start again from the values of the current session.
    var editedRepsPerSet by remember { mutableStateOf(session.repsPerSet.toString()) }
    var editedWeightLeft by remember { mutableStateOf(session.weightLeft.toString()) }
    var editedWeightRight by remember { mutableStateOf(session.weightRight.toString()) }
    // The stored duration is split into whole minutes and leftover seconds; for example 125 gives
    // minutes "2" and seconds "5", and Save joins them back as 2 * 60 + 5 = 125.
    var editedDurationMinutes by remember { mutableStateOf((session.duration / 60).toString()) }
    var editedDurationSeconds by remember { mutableStateOf((session.duration % 60).toString()) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Training bearbeiten") },
        text = {
            Column {
                // Datum wird nur angezeigt, nicht bearbeitet:
                Text("Datum: ${formatDate(session.date)}", style = MaterialTheme.typography.bodyMedium)
                Spacer(modifier = Modifier.height(8.dp))

                // The filter accepts only strings made entirely of digits, and an empty string
                // passes it, so the user can clear the field; an empty value is handled when Save
                // is pressed.
                OutlinedTextField(
                    value = editedSets,
                    onValueChange = { newValue ->
                        if (newValue.all { it.isDigit() }) editedSets = newValue
                    },
                    label = { Text("Sätze") },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true
                )
                OutlinedTextField(
                    value = editedRepsPerSet,
                    onValueChange = { newValue ->
                        if (newValue.all { it.isDigit() }) editedRepsPerSet = newValue
                    },
                    label = { Text("Wiederholungen") },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true
                )
                // The weight pattern allows digits with at most one dot, so "12", "12.5", ".5" and
                // an empty field pass, while a comma or a second dot is rejected as it is typed.
                OutlinedTextField(
                    value = editedWeightLeft,
                    onValueChange = { newValue ->
                        if (newValue.matches(Regex("^\\d*\\.?\\d*$"))) editedWeightLeft = newValue
                    },
                    label = { Text("Linke Hand") },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true
                )
                OutlinedTextField(
                    value = editedWeightRight,
                    onValueChange = { newValue ->
                        if (newValue.matches(Regex("^\\d*\\.?\\d*$"))) editedWeightRight = newValue
                    },
                    label = { Text("Rechte Hand") },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true
                )
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // The seconds field is not limited to 0–59; entering 2 minutes and 90 seconds
                    // saves 2 * 60 + 90 = 210 seconds.
                    OutlinedTextField(
                        value = editedDurationMinutes,
                        onValueChange = { newValue ->
                            if (newValue.all { it.isDigit() }) editedDurationMinutes = newValue
                        },
                        label = { Text("Minuten") },
                        modifier = Modifier
                            .weight(1f)
                            .padding(end = 4.dp),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true
                    )
                    OutlinedTextField(
                        value = editedDurationSeconds,
                        onValueChange = { newValue ->
                            if (newValue.all { it.isDigit() }) editedDurationSeconds = newValue
                        },
                        label = { Text("Sekunden") },
                        modifier = Modifier
                            .weight(1f)
                            .padding(start = 4.dp),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true
                    )
                }
                // Anzeige des Programms als statischer Text
                Text("Programm: ${session.program}", style = MaterialTheme.typography.bodySmall)
                // Anzeige des Blocks als statischer Text
                Text("Block Tag: ${session.blockDay}", style = MaterialTheme.typography.bodySmall)
            }
        },
        confirmButton = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Delete sits in the confirm slot next to Save and calls onDelete directly, with
                // no further confirmation step in this dialog.
                Button(
                    onClick = onDelete,
                    modifier = Modifier
                        .weight(1f)
                        .padding(end = 4.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)
                ) {
                    Text("Löschen")
                }
                // A field that cannot be parsed, whether empty, only a dot, or too long for an
                // Int, falls back to the session's old value for sets, reps and weights. Minutes
                // and seconds that cannot be parsed become 0 instead, so clearing both saves a
                // duration of 0. Because copy changes only the named fields, date, program, block
                // day and any other field keep their stored values.
                Button(
                    onClick = {
                        val newSets = editedSets.toIntOrNull() ?: session.sets
                        val newRepsPerSet = editedRepsPerSet.toIntOrNull() ?: session.repsPerSet
                        val newWeightLeft = editedWeightLeft.toDoubleOrNull() ?: session.weightLeft
                        val newWeightRight = editedWeightRight.toDoubleOrNull() ?: session.weightRight
                        val newDurationMinutes = editedDurationMinutes.toLongOrNull() ?: 0L
                        val newDurationSeconds = editedDurationSeconds.toLongOrNull() ?: 0L
                        onSave(
                            session.copy(
                                sets = newSets,
                                weightLeft = newWeightLeft,
                                weightRight = newWeightRight,
                                repsPerSet = newRepsPerSet,
                                duration = newDurationMinutes * 60 + newDurationSeconds
                                // Datum bleibt unverändert!
                            )
                        )
                    },
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 4.dp)
                ) {
                    Text("Speichern")
                }
            }
        },
        dismissButton = {
            Button(onClick = onDismiss) {
                // Cancel, like tapping outside the dialog through onDismissRequest, only closes
                // the dialog, and the drafts are discarded without saving.
                Text("Abbrechen")
            }
        }
    )
}
