/*
 * Wraps a Retrofit analytics service built by ServiceGenerator with a fixed base URL and the
 * supplied Moshi instance. Sending a parcel fills in the stored app id, the current authorization
 * value and fixed platform and SDK version strings. The outcome goes to a success handler or a
 * failure handler, and both are bound to the same messaging service and parcel.
 */
package api

import app.core.MessagingServiceProvider
import app.core.ParcelFailureHandler
import app.core.ParcelSentHandler
import app.core.StampedParcel
import ir.dorravo.Authentication
import ir.dorravo.internal.StringStore
import ir.dorravo.internal.utils.common.callBy
import ir.dorravo.UserIdManager
import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.internal.network.ServiceGenerator

class AnalyticsClient(
    val userIdManager: UserIdManager,
    val authentication: Authentication,
    moshi: MetrixMoshi
) {
    val api: AnalyticsApi = ServiceGenerator.createService(
        "https://analytics.dorravo.ir/",
        AnalyticsApi::class.java,
        moshi
    )

    /**
     * Posts the parcel; the answer's user id is saved and its events removed, or a retry is scheduled.
     */
    internal fun sendEventsParcel(parcel: StampedParcel) {
        // The messaging service is fetched on every send rather than held, so each call uses the
        // instance the provider currently returns.
        val postOffice = MessagingServiceProvider.get()
        callBy(
            api.sendEngagementEvent(StringStore.appId, authentication.authorizationValue(), "android", "1.5.3", parcel),
            onSuccess = ParcelSentHandler(postOffice, parcel),
            onFailure = ParcelFailureHandler(postOffice, parcel)
        )
    }

    /**
     * Returns the Call without running it, so the caller chooses whether to execute it or enqueue
     * it.
     */
    fun getTrackerLocation(token: String) = api.sendTrackerRequest(token)
}
