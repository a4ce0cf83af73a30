/*
 * Lazily builds one shared EventsPostManager on the first get call and hands back the same
 * instance on later calls. It pulls the event store, parcel stamper, server config, analytics
 * client, user-id manager and several registry components, so those sources must be ready before
 * the first call.
 */
package app.core

import ir.dorravo.UserIdManagerProvider
import ir.dorravo.internal.utils.common.di.Provider
import ir.dorravo.messaging.EventsPostManager
import api.AnalyticsClientProvider
import wiring.ComponentRegistry

internal object MessagingServiceProvider : Provider<EventsPostManager> {
    private lateinit var instance: EventsPostManager

    override fun get(): EventsPostManager {
        // The build runs only while instance is still unassigned, so later calls skip it.
        if (!::instance.isInitialized) {
            val eventStore = EventStoreProvider().get()
            val parcelStamper = ParcelStamperProvider.get()
            val serverConfigHolder = ComponentRegistry.metrixInternalComponent.serverConfig()
            val analyticsClient = AnalyticsClientProvider.get()
            val userIdManager = UserIdManagerProvider.get()
            val context = ComponentRegistry.referrerComponent.context()
            val globalLifecycle = ComponentRegistry.metrixInternalComponent.globalLifecycle()
            val referrerLifecycle = ComponentRegistry.referrerComponent.referrerLifecycle()
            val metrixStorage = ComponentRegistry.referrerComponent.metrixStorage()
            val metrixMoshi = ComponentRegistry.metrixInternalComponent.metrixMoshi()
            instance = EventsPostManager(eventStore, parcelStamper, serverConfigHolder, analyticsClient, userIdManager, context, globalLifecycle, referrerLifecycle, metrixStorage,  metrixMoshi)
        }
        return instance
    }
}
