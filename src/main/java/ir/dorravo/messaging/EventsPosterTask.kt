/*
 * A WorkManager worker, run on the CPU executor, that gets its post manager injected, builds a
 * parcel from the event store and stamps it. It then resets the retry count if the parcel is
 * empty, or logs its JSON and hands it to the analytics client.
 */
package ir.dorravo.messaging

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.cpuExecutor
import ir.dorravo.internal.log.Mlog
import wiring.ModuleComponent
import java.util.concurrent.Executor

/**
 * Runs in background to send all pending parcels to the server.
 */
class EventsPosterTask(context: Context, workerParameters: WorkerParameters) : Worker(context, workerParameters) {
    /**
     * Set by injectEventsPoster at the start of doWork; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var postOffice: EventsPostManager

    override fun getBackgroundExecutor(): Executor = cpuExecutor()

    override fun doWork(): Result {
        // With no ModuleComponent registered, the worker throws before touching the event store.
        MetrixInternals.getComponent(ModuleComponent::class.java)?.injectEventsPoster(this) ?: throw MetrixException(
            "Error trying to retrieve Metrix instance in Session-end detector task"
        )

        val parcel = postOffice.parcelStamper.stampParcel(postOffice.eventStore.createParcel())

        // An empty parcel is never posted; resetting the retry count to 0 still ends in success.
        if (parcel.events.isEmpty()) {
            Mlog.warn("Event", "Attempting to send empty parcel, ignoring parcel")
            postOffice.setParcelPostRetryCount(0)
        } else {
            // This JSON only feeds the debug log; the parcel object itself is what gets sent.
            val parcelJson = postOffice.parcelAdapter.value.toJson(parcel)
            Mlog.debug(
                "Event",
                "Sending parcel",
                "Parcel" to parcelJson,
                "Size" to parcelJson.length,
                "Id" to parcel.parcelId
            )

            postOffice.analyticsClient.sendEventsParcel(parcel)
        }
        // Both branches report success, so WorkManager does not reschedule this run.
        return Result.success()
    }
}
