package app.core

import ir.dorravo.internal.log.Mlog
import ir.dorravo.messaging.EventsPostManager

/**
 * Called upon failed parcel sending.
 * it logs the failure and schedules a retry.
 */
class ParcelFailureHandler(
        private val service: EventsPostManager,
        private val parcel: StampedParcel
) : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        Mlog.warn("Event", "Parcel sending failed, scheduling a retry", t, "Event Count" to parcel.events.size, "Cause" to t.localizedMessage)
        // Each failure adds one to the retry count before rescheduling; only a successful send
        // resets it.
        service.setParcelPostRetryCount(service.parcelPostRetryCount + 1)
        service.scheduleEventsPoster()
    }
}
