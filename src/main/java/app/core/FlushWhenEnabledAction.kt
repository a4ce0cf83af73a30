/*
 * Schedules the events poster, but only when the server config says the SDK is enabled.
 */
package app.core

import ir.dorravo.messaging.EventsPostManager

class FlushWhenEnabledAction(private val service: EventsPostManager) : () -> Unit {
    override fun invoke() {
        if (service.serverConfig.config.sdkEnabled) service.scheduleEventsPoster()
    }
}
