/*
 * Handles a failed attribution request by logging it and scheduling another request after an
 * exponential backoff delay.
 */
package ir.dorravo

import ir.dorravo.internal.cpuExecutor
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.utils.common.secondsExponentialBackoff

internal class AttributionFailureHandler(
    private val manager: AttributionManager,
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        Mlog.error("Attribution", "Failed to retrieve attribution info. Scheduling a retry", throwable, "Retry count" to manager.retryCount)
        // Incremented after logging, so the log shows the previous count and the first retry uses
        // power 1.
        manager.retryCount++
        val delaySeconds = secondsExponentialBackoff(base = 10, power = manager.retryCount)
        cpuExecutor(delaySeconds, AttributionRetryTask(manager))
    }
}
