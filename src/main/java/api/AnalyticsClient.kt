package api

import ir.dorravo.Authentication
import ir.dorravo.UserInfoHolder
import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.internal.network.ServiceGenerator

class AnalyticsClient(
    val userInfoHolder: UserInfoHolder,
    val authentication: Authentication,
    moshi: MetrixMoshi
) {
    /**
     * The service is built once per client instance and bound to the analytics base URL.
     */
    val api: AnalyticsApi = ServiceGenerator.createService(
        "https://analytics.dorravo.ir/",
        AnalyticsApi::class.java,
        moshi
    )
}
