/*
 * Processes a fetched attribution result. An unattributed status schedules another request with a
 * growing delay, and any other status is stored. A listener that is set is then notified on the UI
 * executor.
 */
package ir.dorravo

import ir.dorravo.internal.cpuExecutor
import ir.dorravo.internal.uiExecutor
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.utils.common.secondsExponentialBackoff

internal class AttributionSuccessHandler(
    private val manager: AttributionManager,
) : (AttributionData) -> Unit {
    override fun invoke(attributionData: AttributionData) {
        Mlog.debug("Attribution", "User attribution info retrieved", "Attribution Info" to attributionData)
        // In this branch the stored data and the retrieved flag stay as they were.
        if (attributionData.attributionStatus == AttributionStatus.NOT_ATTRIBUTED_YET) {
            // Not attributed yet: retry later with exponential backoff
            manager.retryCount++
            val delaySeconds = secondsExponentialBackoff(base = 10, power = manager.retryCount)
            cpuExecutor(delaySeconds, AttributionRetryTask(manager))
        } else {
            manager.attributionRetrieved = true
            manager.attributionData = attributionData
        }

        // If there is a change listener available, notify it
        manager.attributionListener?.let {
            // Runs in both branches; when the result is not attributed yet, the listener receives
            // the previously stored data.
            uiExecutor(AttributionChangeNotifier(it, manager))
        }
    }
}
