/*
 * Body for getRecommendedRest, holding a uuid, the reps per set and the current set count.
 */
package de.syrarix.kettlebelltracker.data.remote

data class RestRecommendationRequest(
    val uuid: String,
    val reps_per_set: Int,
    val current_sets: Int
)
