package de.syrarix.kettlebelltracker.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import de.syrarix.kettlebelltracker.data.local.TrainingSession
import de.syrarix.kettlebelltracker.data.local.TrainingSessionDao
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/**
 * ViewModel for the Home Screen.
 * It combines data from the training database and the current training ViewModel to provide the state for the UI.
 *
 * @param dao The Data Access Object for the TrainingSession entity.
 * @param trainingViewModel The ViewModel that holds the current training state.
 */
class HomeViewModel(
    dao: TrainingSessionDao,
    trainingViewModel: TrainingViewModel
) : ViewModel() {

    /**
     * Flow representing the last training session from the database.
     */
    val lastSession: StateFlow<TrainingSession?> = dao.getLastSession()
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = null
        )

    /**
     * A StateFlow that combines data from the last training session and the current
     * training state to expose a single state object to the UI.
     */
    val homeScreenState: StateFlow<HomeScreenState> = combine(
        lastSession,
        trainingViewModel.trainingState
    ) { session, currentState ->
        HomeScreenState(
            lastTrainingSession = session,
            nextTrainingProgram = currentState.currentProgram,
            nextTrainingBlockDay = currentState.currentBlockDay,
            nextTrainingReps = currentState.currentReps
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = HomeScreenState()
    )
}
