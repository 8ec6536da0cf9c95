/*
 * Rest recommendation payload; the last-training values and the reasoning are nullable.
 */
package de.syrarix.kettlebelltracker.data.remote

data class RestRecommendationData(
    val recommended_rest: Int,
    val expected_sets: Int,
    val last_training_rest: Int?,
    val last_training_sets: Int?,
    val reasoning: String?
)
