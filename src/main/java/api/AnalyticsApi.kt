/*
 * Declares the Retrofit endpoints for analytics. One posts a parcel of engagement events with
 * identifying headers, one sends a GET to a tracker path and ignores the response body, and one
 * fetches attribution info for an app and user.
 */
package api

import ir.dorravo.AttributionData
import ir.dorravo.messaging.Parcel
import ir.dorravo.network.ResponseModel
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

interface AnalyticsApi {
    /**
     * Retrofit leaves out a header whose value is null, so the request goes out without
     * Authorization when no token is available.
     */
    @POST("/v3/engagement_event")
    @Headers("Content-Type: application/json")
    fun sendEngagementEvent(
        @Header("X-Application-Id") appId: String,
        @Header("Authorization") authToken: String?,
        @Header("MTX-Platform") platform: String,
        @Header("MTX-SDK-Version") sdkVersion: String,
        @Body parcel: Parcel
    ): Call<ResponseModel>

    /**
     * An absolute URL here overrides the base URL the service was built with.
     */
    @GET("https://tracker.dorravo.ir/{metrixTracker}")
    fun sendTrackerRequest(
        @Path("metrixTracker") metrixTracker: String
    ): Call<Void>

    @GET("/apps/{appId}/users/{userId}/attribution-info")
    fun fetchAttributionInfo(
        @Path("appId") appId: String,
        @Path("userId") id: String
    ): Call<AttributionData>

}
