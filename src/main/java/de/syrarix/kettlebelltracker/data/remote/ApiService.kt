/*
 * Retrofit interface that posts finished trainings and requests a rest recommendation; both calls
 * return Response, so callers can check the HTTP status.
 */
package de.syrarix.kettlebelltracker.data.remote

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiService {
    @POST("trainings")
    suspend fun sendTrainingData(@Body payload: TrainingPayload): Response<Unit>

    /**
     * The recommendation arrives inside ApiResponse, so its data may be null.
     */
    @POST("trainings/recommend-rest")
    suspend fun getRecommendedRest(
        @Body request: RestRecommendationRequest
    ): Response<ApiResponse<RestRecommendationData>>
}
