package app.core

import ir.dorravo.internal.log.MetrixLogger.AggregatedLogItem

/**
 * Builds the aggregated log message for events that are ignored because
 * too many events of their type are already pending.
 */
internal class PendingEventLogger(
        private val event: Event,
        private val store: EventStore,
) : (AggregatedLogItem) -> Unit {

    /**
     * The reported count is the number of log entries aggregated into this single message.
     */
    override fun invoke(item: AggregatedLogItem) {
        item.message(
                "Ignoring ${item.logs.size} events with type " +
                        "${event.type}, too many events of " +
                        "this type are already pending"
        )
        // The count is looked up by this event's type and is null when that type has never been
        // counted.
        item.withData("Pending Count", store.pendingCounts[event.type])
    }
}
