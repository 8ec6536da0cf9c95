/*
 * Bundles timer, set and rep counts, progress, program and round timing into one immutable value
 * whose defaults describe an idle state.
 */
package de.syrarix.kettlebelltracker.viewmodels

/**
 * All fields are vals, so any change means building a new instance, for example with the generated
 * copy function.
 */
data class TrainingState(
    val isTrainingRunning: Boolean = false,
    val remainingSeconds: Int = 0,
    val initialDurationSeconds: Int = 0,
    val setsDone: Int = 0,
    val goalSets: Int = 5,
    val repsPerSet: Int = 5,
    val progress: Float = 0f,
    val currentProgram: String = "clean_1.0",
    val currentBlockDay: Int = 1,
    val currentReps: Int = 5,
    val totalTrainingDays: Int = 0,
    val isRoundActive: Boolean = false,
    val currentRoundTime: Int = 0,
    val totalRoundTime: Int = 0
)
