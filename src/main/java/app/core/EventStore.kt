/*
 * Persists event changes in batches to a private SharedPreferences file, keyed by event id with
 * the event's JSON as the value. storeEvent pushes an action onto a relay. subscribe, run from
 * init, appends every action to a list; once the relay has been quiet for one second, it writes
 * the whole list in a single edit and empties it. createParcel separately turns pendingChanges
 * into StoredEvent objects.
 */
package app.core

import android.content.Context
import androidx.core.content.edit
import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.internal.ServerConfigHolder
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.utils.common.IdGenerator
import ir.dorravo.messaging.Parcel
import ir.dorravo.internal.utils.common.millis
import ir.dorravo.internal.utils.common.rx.PublishRelay
import ir.dorravo.internal.utils.common.rx.justDo

class EventStore(
    val metrixConfig: ServerConfigHolder,
    moshi: MetrixMoshi,
    context: Context,
) {
    companion object {
        private val DEBOUNCE_INTERVAL = 1000.millis()
    }

    val preferences = context.getSharedPreferences("metrix_event_store", Context.MODE_PRIVATE)
    val eventAdapter = moshi.adapter(Event::class.java)
    private val storedEventAdapter = moshi.adapter(StoredEvent::class.java)
    val changesRelay = PublishRelay<EventAction>()

    val pendingCounts = mutableMapOf<EventType, Int>()

    private var events = listOf<Event>()

    /**
     * The stored events that were not sent yet.
     */
    val pendingChanges = mutableListOf<Event>()
    val flushedIds = mutableSetOf<String>()
    val invalidIds = mutableSetOf<String>()

    init {
        subscribe()
    }

    /**
     * Returns true at once. The write happens only after the debounce fires, so true does not mean
     * the event is on disk yet.
     */
    fun storeEvent(event: Event): Boolean {
        changesRelay.accept(EventAction.StoreEvent(event))
        return true
    }

    fun increasePendingCount(eventType: EventType) {
        // A type seen for the first time starts from zero, so its first call stores 1.
        val count = pendingCounts.getOrElse(eventType, { 0 })
        pendingCounts[eventType] = count + 1
    }

    /**
     * The unsent events as their parcel counterparts; events already sent are dropped first.
     */
    fun createParcel(): Parcel {
        pendingChanges.removeAll { it.id in flushedIds }
        // Each event is written to a JSON value with the Event adapter and read back as a
        // StoredEvent. Events that read back as null are left out of the parcel.
        val events = pendingChanges.mapNotNull { storedEventAdapter.fromJsonValue(eventAdapter.toJsonValue(it)) }
        return Parcel(IdGenerator.generateId(), events)
    }

    private fun subscribe() {
        val changes = mutableListOf<EventAction>()
        changesRelay.justDo { action -> changes.add(action) }

        // Collected changes are written once no new change has arrived for DEBOUNCE_INTERVAL
        changesRelay.debounce(DEBOUNCE_INTERVAL).justDo {
            if (changes.isNotEmpty()) {
                Mlog.trace("EventStore", "Persisting ${changes.size} changes in event store")
                preferences.edit {
                    changes.forEach { event ->
                        when (event) {
                            is EventAction.StoreEvent -> putString(event.storedEvent.id, eventAdapter.toJson(
                                event.storedEvent))

                            is EventAction.RemoveEvent -> remove(event.eventId)
                        }
                    }
                }
                changes.clear()
            }
        }
    }
}
