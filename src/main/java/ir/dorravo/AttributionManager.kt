package ir.dorravo

import api.AnalyticsClient
import app.core.AttributeValidator
import ir.dorravo.internal.LifecycleComponents
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.StringStore
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.utils.common.ApplicationInfoHelper
import ir.dorravo.internal.utils.common.callBy
import session.ActivityResumeListener

class AttributionManager(
    // Metrix internal components
    val metrixLifecycle: LifecycleComponents,

    // Networking stuff
    val analyticsClient: AnalyticsClient,

    // Utils
    val attributeValidator: AttributeValidator,
    val applicationInfoHelper: ApplicationInfoHelper,
    val activityResumeListener: ActivityResumeListener,
    metrixStorage: MetrixStorage,
) {
    /**
     * Holds the flag which indicates whether attribution information are retrieved or not.
     */
    var attributionRetrieved by metrixStorage.storedBoolean("attribution_captured", false)

    /**
     * Saves the count of retry attempts for fetching attribution
     */
    var retryCount = 0
        /**
         * Not persisted: it starts at 0 for each manager, and only code in this package changes
         * it.
         */
        internal set

    /**
     * Holds a listener which gets notified when attribution is changed
     */
    var attributionListener: OnAttributionChangeListener? = null

    /**
     * This variable will hold the attribution info locally
     */
    var attributionData by metrixStorage.storedObject("attribution_data", AttributionData(), AttributionData::class.java)

    /**
     * Static so that the request and retry tasks can share this call with only a manager
     * reference.
     */
    companion object {
        /**
         * Asynchronously sends a request to backend and tries to fetch current user's attribution information
         */
        internal fun requestAttribution(manager: AttributionManager) {
            // Logs the current retryCount, which is 0 on the first request.
            Mlog.debug("Attribution", "Requesting for attribution info", "Retry count" to manager.retryCount)
            manager.analyticsClient.run {
                // Both handlers may schedule an AttributionRetryTask, so one call can lead to a
                // chain of further requests.
                callBy(
                    api.fetchAttributionInfo(StringStore.appId, userIdManager.userId),
                    onSuccess = AttributionSuccessHandler(manager),
                    onFailure = AttributionFailureHandler(manager)
                )
            }
        }
    }
}
