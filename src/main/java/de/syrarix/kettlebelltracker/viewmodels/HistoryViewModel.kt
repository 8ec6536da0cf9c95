package de.syrarix.kettlebelltracker.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import de.syrarix.kettlebelltracker.data.local.TrainingSession
import de.syrarix.kettlebelltracker.data.local.TrainingSessionDao
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * ViewModel for the History screen.
 *
 * This ViewModel is responsible for providing the historical training sessions from the local database to the UI.
 *
 * @property dao The Data Access Object for the TrainingSession entity.
 */
class HistoryViewModel(private val dao: TrainingSessionDao) : ViewModel() {

    /**
     * A StateFlow that exposes the list of historical training sessions.
     *
     * This is the single source of truth for the history UI.
     * The data is derived from the local database.
     */
    val history: StateFlow<List<TrainingSession>> = dao.getHistory()
        .stateIn(
            scope = viewModelScope, // The ViewModel's coroutine scope
            started = SharingStarted.WhileSubscribed(5000), // Keep collecting for 5 seconds after the last subscriber leaves
            initialValue = listOf() // Start with an empty list
        )

    /**
     * Updates an existing training session in the database.
     *
     * @param session The training session to be updated.
     */
    fun updateSession(session: TrainingSession): Job = viewModelScope.launch {
        // Runs in viewModelScope, so the write is cancelled if the ViewModel is cleared first;
        // callers can join the returned Job to wait until it has finished.
        dao.update(session)
    }

    /**
     * Deletes a training session from the database.
     *
     * @param session The training session to be deleted.
     */
    fun deleteSession(session: TrainingSession): Job = viewModelScope.launch {
        // The list held in history is not changed here; it updates only when dao.getHistory()
        // emits again.
        dao.delete(session)
    }
}
