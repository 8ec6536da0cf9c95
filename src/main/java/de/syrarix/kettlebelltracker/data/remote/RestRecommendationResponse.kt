/*
 * Single-field rest recommendation giving the recommended rest in seconds.
 */
package de.syrarix.kettlebelltracker.data.remote

data class RestRecommendationResponse(
    val recommended_rest_seconds: Int
)
