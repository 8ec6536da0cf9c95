package de.syrarix.kettlebelltracker.viewmodels

import de.syrarix.kettlebelltracker.data.local.TrainingSession

/**
 * Represents the immutable state of the Home Screen. It combines information from the training
 * session history and the current training state.
 *
 * @property lastTrainingSession The most recent training session.
 * @property nextTrainingProgram The name of the program for the next training.
 * @property nextTrainingBlockDay The block day for the next training.
 * @property nextTrainingReps The number of reps for the next training.
 */
data class HomeScreenState(
    val lastTrainingSession: TrainingSession? = null,
    val nextTrainingProgram: String = "",
    val nextTrainingBlockDay: Int = 0,
    val nextTrainingReps: Int = 0
)
