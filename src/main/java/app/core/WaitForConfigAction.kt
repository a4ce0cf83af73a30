/*
 * Waits for a config update, then flushes events if the SDK is enabled.
 */
package app.core

import ir.dorravo.messaging.EventsPostManager

class WaitForConfigAction(private val service: EventsPostManager) : () -> Unit {
    override fun invoke() {
        service.globalLifecycle.waitForConfigUpdate(FlushWhenEnabledAction(service))
    }
}
