/*
 * Returns the shared EventStore. instance must be assigned before get is called.
 */
package app.core

import ir.dorravo.internal.utils.common.di.Provider

internal class EventStoreProvider : Provider<EventStore> {

    companion object {
        lateinit var instance: EventStore
    }

    override fun get(): EventStore = instance

}
