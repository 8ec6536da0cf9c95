/*
 * Body posted by sendTrainingData: reps, rest as a Double, set count and a uuid.
 */
package de.syrarix.kettlebelltracker.data.remote

data class TrainingPayload(
    val reps: Int,
    val rest: Double,
    val sets: Int,
    val uuid: String
)
