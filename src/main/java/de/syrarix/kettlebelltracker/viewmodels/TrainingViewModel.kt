/*
 * Runs a timed kettlebell training session and exposes its progress to the UI as one StateFlow of
 * TrainingState. On creation and after each finished session, it reads the stored session count
 * from the DAO and derives the current program, block day and reps from it. startTraining loads
 * settings, sets the session countdown and fetches a recommended rest time from the API. It then
 * runs two coroutine timers: one for the whole session and one for the rest between sets.
 * completeSet counts a set and restarts the rest countdown, and finishTraining saves a
 * TrainingSession locally, sends it to the backend and resets the state.
 */
package de.syrarix.kettlebelltracker.viewmodels

import android.media.AudioManager
import android.media.ToneGenerator
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import de.syrarix.kettlebelltracker.data.datastore.SettingsDataStore
import de.syrarix.kettlebelltracker.data.local.TrainingSession
import de.syrarix.kettlebelltracker.data.local.TrainingSessionDao
import de.syrarix.kettlebelltracker.repositories.ApiRepository
import java.util.Date
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class TrainingViewModel(
    private val dao: TrainingSessionDao,
    private val settingsDataStore: SettingsDataStore,
    private val apiRepository: ApiRepository,
    private val appUUID: String

) : ViewModel() {

    /**
     * The timer coroutines and UI calls all change this state through update, which applies each
     * change to the latest value rather than overwriting it with a stale copy.
     */
    private val _trainingState = MutableStateFlow(TrainingState())
    val trainingState: StateFlow<TrainingState> = _trainingState.asStateFlow()

    /**
     * Both jobs are kept so that a timer can be cancelled before it is restarted, when the session
     * finishes and when the ViewModel is cleared.
     */
    private var timerJob: Job? = null
    private var roundTimerJob: Job? = null

    init {
        // Until this coroutine completes, the state holds the TrainingState defaults rather than
        // the derived program values.
        viewModelScope.launch {
            val dayCount = dao.getTrainingCount().first()
            val programState = calculateStateByDayCount(dayCount)
            _trainingState.update { state ->
                state.copy(
                    repsPerSet = programState.reps,
                    currentProgram = programState.program,
                    currentBlockDay = programState.blockDay,
                    currentReps = programState.reps,
                    totalTrainingDays = dayCount
                )
            }
        }
    }

    /**
     * Holds the fallback rest time until startTraining replaces it with the API result.
     */
    private var recommendedRestSeconds = 90

    fun startTraining() {
        if (_trainingState.value.isTrainingRunning) return

        viewModelScope.launch {
            val settings = settingsDataStore.settingsFlow.first()
            // For example, a setting of 20 minutes gives a 1200-second countdown.
            val totalSeconds = settings.trainingTimeMinutes * 60

            _trainingState.update {
                it.copy(
                    isTrainingRunning = true,
                    remainingSeconds = totalSeconds,
                    initialDurationSeconds = totalSeconds,
                    setsDone = 0,
                    goalSets = settings.goalSets,
                    progress = 0f
                )
            }

            val rest = apiRepository.getRecommendedRest(appUUID, _trainingState.value.repsPerSet,0)
            // When the API returns null, the rest time falls back to 90 seconds.
            recommendedRestSeconds = rest?.recommended_rest ?: 90

            Log.d("Training","using rest time " + recommendedRestSeconds)
            // Both timers start only after the rest time is known, so the first round already uses
            // the fetched value.
            startTimer()
            startFirstRound()
        }
    }

    private fun startTimer() {
        timerJob?.cancel()
        timerJob = viewModelScope.launch {
            // The loop checks the state once per second and stops early when isTrainingRunning
            // turns false.
            while (_trainingState.value.remainingSeconds > 0 && _trainingState.value.isTrainingRunning) {
                delay(1000L)
                _trainingState.update { it.copy(remainingSeconds = it.remainingSeconds - 1) }
            }
            // Only a countdown that reaches zero while the session is still running ends the
            // session from here.
            if (_trainingState.value.isTrainingRunning)
                finishTraining()
        }
    }

    private fun startFirstRound() {
        startRoundTimer(recommendedRestSeconds)
    }

    fun completeSet() {

        if(!_trainingState.value.isTrainingRunning){
            return
        }

        val currentState = _trainingState.value
        val nextSets = currentState.setsDone + 1
        // The ratio is capped at 1 and is 0 when no goal is set; for example, 12 sets against a
        // goal of 10 gives 1.0.
        val newProgress =
            if (currentState.goalSets > 0) (nextSets.toFloat() / currentState.goalSets).coerceAtMost(
                1f
            ) else 0f

        _trainingState.update { it.copy(setsDone = nextSets, progress = newProgress) }

        // Each completed set restarts the rest countdown from the full recommended time.
        stopRoundTimer()
        startNextRound()
    }

    private fun startNextRound() {
        startRoundTimer(recommendedRestSeconds)
    }

    private fun startRoundTimer(seconds: Int) {
        roundTimerJob?.cancel()
        // The state is set before the job launches, so the loop starts with isRoundActive set to
        // true and the full time.
        _trainingState.update {
            it.copy(
                isRoundActive = true,
                currentRoundTime = seconds,
                totalRoundTime = seconds
            )
        }

        roundTimerJob = viewModelScope.launch {
            while (_trainingState.value.currentRoundTime > 0 && _trainingState.value.isRoundActive) {
                delay(1000L)
                _trainingState.update { it.copy(currentRoundTime = it.currentRoundTime - 1) }
            }
            // The tone plays only when the countdown runs out, not when the round was stopped.
            if (_trainingState.value.isRoundActive) {
                playRoundCompleteSound()
            }
        }
    }

    private fun stopRoundTimer() {
        roundTimerJob?.cancel()
        _trainingState.update {
            it.copy(
                isRoundActive = false,
                currentRoundTime = 0,
                totalRoundTime = 0
            )
        }
    }

    private fun playRoundCompleteSound() {
        viewModelScope.launch {
            try {
                val toneGen = ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME)
                toneGen.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 1000)
                // Released once the tone has ended, so each round does not keep an audio track.
                delay(1000L)
                toneGen.release()
            } catch (e: Exception) {
                Log.e("TrainingViewModel", "Could not play sound", e)
            }
        }
    }

    fun finishTraining() {
        timerJob?.cancel()
        // Both timers are cancelled before the guard, so any job still running stops even if the
        // session is already idle.
        roundTimerJob?.cancel()

        if (!_trainingState.value.isTrainingRunning) {
            return
        }

        viewModelScope.launch {
            val finalState = _trainingState.value
            val settings = settingsDataStore.settingsFlow.first()
            // This is the elapsed time in seconds; for example, 1200 initial minus 300 remaining
            // gives 900.
            val actualDuration = finalState.initialDurationSeconds - finalState.remainingSeconds

            val session = TrainingSession(
                date = Date(),
                sets = finalState.setsDone,
                weightLeft = settings.weightLeft,
                weightRight = settings.weightRight,
                repsPerSet = finalState.repsPerSet,
                duration = actualDuration.toLong(),
                program = finalState.currentProgram,
                blockDay = finalState.currentBlockDay
            )
            // The session is inserted before resetTraining counts sessions again, so the new count
            // includes it and moves on to the next program day.
            dao.insert(session)

            Log.d("Training", "Sending Trainingsession to backend: " + appUUID)

            apiRepository.sendTrainingData(session, appUUID)

            resetTraining()
        }
    }

    private suspend fun resetTraining() {
        val dayCount = dao.getTrainingCount().first()
        val programState = calculateStateByDayCount(dayCount)
        // This replaces the whole state, which clears the running flags, timers and set counters.
        _trainingState.value = TrainingState(
            repsPerSet = programState.reps,
            currentProgram = programState.program,
            currentBlockDay = programState.blockDay,
            currentReps = programState.reps,
            totalTrainingDays = dayCount
        )
    }

    // Programs rotate every 12 training days; within a program, days cycle in blocks of 3.
    private fun calculateStateByDayCount(totalDays: Int): ProgramState {
        // A count of zero or less maps to day 1 of clean_1.0 with 5 reps.
        if (totalDays <= 0) return ProgramState("clean_1.0", 1, 5)

        val cycleLength = 12
        // For example, with 26 days, 26 / 12 = 2 selects clean_1.1, and 26 % 3 = 2 gives block day
        // 3 with 7 reps. From 72 days on, the index wraps back to 0.
        val cycleIndex = (totalDays / cycleLength) % 6

        val program = when (cycleIndex) {
            0 -> "clean_1.0"
            1 -> "snatch_1.0"
            2 -> "clean_1.1"
            3 -> "snatch_1.1"
            4 -> "clean_1.2"
            5 -> "snatch_1.2"
            else -> "clean_1.0"
        }

        val dayInBlock = totalDays % 3
        val blockDay = dayInBlock + 1

        val standardReps = mapOf(
            "clean_1.0" to listOf(5,6,4),
            "clean_1.1" to listOf(6,8,7),
            "clean_1.2" to listOf(7,9,8),
            "snatch_1.0" to listOf(5,6,4),
            "snatch_1.1" to listOf(6,8,7),
            "snatch_1.2" to listOf(7,9,8))

        // dayInBlock is always 0 to 2 here, so the fallback of 5 applies only if a program has no
        // entry in the map.
        val reps = standardReps[program]?.getOrElse(dayInBlock) { 5 } ?: 5

        return ProgramState(program, blockDay, reps)
    }

    override fun onCleared() {
        super.onCleared()
        timerJob?.cancel()
        roundTimerJob?.cancel()
    }

    /**
     * This is the result of calculateStateByDayCount, which is used to fill TrainingState both at
     * start-up and after a reset.
     */
    data class ProgramState(val program: String, val blockDay: Int, val reps: Int)

}
