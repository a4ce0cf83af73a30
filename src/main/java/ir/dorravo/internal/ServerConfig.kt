package ir.dorravo.internal

import ir.dorravo.internal.utils.common.Time
import ir.dorravo.internal.utils.common.seconds

/**
 * The SDK's limits and posting rules. No config endpoint exists, so these defaults are the config.
 */
data class SdkConfig(
    val sdkEnabled: Boolean = true,
    val maxEventAttributesCount: Int = 50,
    val maxEventAttributesLength: Int = 512,
    val maxPendingSessionStart: Int = 10,
    val maxPendingSessionStop: Int = 10,
    val maxPendingCustom: Int = 100,
    val maxPendingMetrixMessage: Int = 10,
    val eventsPostThrottleTime: Time = seconds(30),
    val eventsPostTriggerCount: Int = 100,
    val sessionEndThreshold: Time = seconds(30),
)

class ServerConfig(private val globalLifecycle: MetrixGlobalLifecycle) {
    var config = SdkConfig()

    /**
     * The defaults are always current, so checking the config completes the config update.
     */
    fun checkConfigStatus() = globalLifecycle.configUpdated()
}
