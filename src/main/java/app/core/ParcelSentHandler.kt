/*
 * Runs after a parcel posts successfully. It logs per-type event counts and passes the returned
 * user id to the user-id manager. It then marks every sent event flushed and no longer invalid,
 * emits a RemoveEvent for each, and resets the retry count.
 */
package app.core

import ir.dorravo.internal.log.Mlog
import ir.dorravo.messaging.EventsPostManager
import ir.dorravo.network.ResponseModel

class ParcelSentHandler(
        private val service: EventsPostManager,
        private val parcel: StampedParcel
) : (ResponseModel) -> Unit {

    override fun invoke(model: ResponseModel) {
        with(parcel.events) {
            Mlog.info("Event", "Parcel successfully sent with ${size} events. Types: ${groupBy { it.type }.map { it.key to it.value.size }.toMap()}")
        }
        service.userIdManager.updateUserId(model.userId)
        with(service.eventStore) {
            parcel.events.map { it.id to it.type }.forEach { (eventId, eventType) ->
                flushedIds.add(eventId)
                invalidIds.remove(eventId)
                changesRelay.accept(EventAction.RemoveEvent(eventId))
                // A type with no count yet is stored as 0 (1 − 1); a count of 3 becomes 2.
                pendingCounts[eventType] = (pendingCounts[eventType] ?: 1) - 1
            }
        }
        // Resets the retry count that ParcelFailureHandler raises by one on each failure.
        service.setParcelPostRetryCount(0)
    }
}
