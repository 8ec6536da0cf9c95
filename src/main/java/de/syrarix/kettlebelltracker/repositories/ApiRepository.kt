/*
 * Wraps the remote API service in two suspend calls: one uploads a finished training session, the
 * other asks for a rest recommendation. Both build a request from their arguments, await the
 * response and log the outcome. Neither lets an exception escape, so a caller learns of failure
 * only through a null recommendation.
 */
package de.syrarix.kettlebelltracker.repositories

import android.util.Log
import de.syrarix.kettlebelltracker.data.local.TrainingSession
import de.syrarix.kettlebelltracker.data.remote.ApiService
import de.syrarix.kettlebelltracker.data.remote.RestRecommendationData
import de.syrarix.kettlebelltracker.data.remote.RestRecommendationRequest
import de.syrarix.kettlebelltracker.data.remote.TrainingPayload

class ApiRepository(private val apiService: ApiService) { // Dependency Injection

    suspend fun sendTrainingData(session: TrainingSession, uuid: String) {
        try {
            // Rest is sent as duration divided by sets, e.g. 300 over 5 sets gives 60.0; zero sets
            // yields 0.0 instead of dividing by zero.
            val avgDuration = if (session.sets > 0) session.duration.toDouble() / session.sets else 0.0

            // Kotlin erlaubt benannte Argumente, was den Code übersichtlicher macht
            val payload = TrainingPayload(
                reps = session.repsPerSet,
                rest = avgDuration,
                sets = session.sets,
                uuid = uuid
            )

            val response = apiService.sendTrainingData(payload)

            if (response.isSuccessful) {
                Log.i("ApiRepository", "Training successfully sent to backend.")
            } else {
                Log.e("ApiRepository", "API Error: Unexpected status code: ${response.code()}")
            }

        } catch (e: Exception) {
            Log.e("ApiRepository", "API Error: Failed to send training data", e)
        }
    }

    /**
     * Returns null on a failed status, a missing body, or any thrown exception.
     */
    suspend fun getRecommendedRest(uuid: String, repsPerSet: Int, currentSets: Int): RestRecommendationData? {
        try {
            val requestData = RestRecommendationRequest(
                uuid = uuid,
                reps_per_set = repsPerSet,
                current_sets = currentSets
            )

            val response = apiService.getRecommendedRest(requestData)

            if (response.isSuccessful) {
                Log.i("ApiRepository", "Got Rest Recommendation:")
                Log.i("ApiRepository", response.body()?.data.toString())
                return response.body()?.data
            }
        } catch (e: Exception) {
            return null
        }
        return null
    }

}
