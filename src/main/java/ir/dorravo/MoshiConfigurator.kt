/*
 * Configures a Moshi builder to serialize parcels and two polymorphic event hierarchies. Called as
 * MoshiConfigurator(builder), it first adds a factory for Parcel. It then adds one runtime factory
 * for Event and one for StoredEvent, and each registers five subtypes under EventType labels.
 */
package ir.dorravo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import app.core.Event
import app.core.EventType
import app.core.StoredEvent
import ir.dorravo.messaging.CustomEvent
import ir.dorravo.messaging.CustomParcelEvent
import ir.dorravo.messaging.Parcel
import ir.dorravo.messaging.ParcelRevenue
import ir.dorravo.messaging.Revenue
import ir.dorravo.messaging.SessionStartEvent
import ir.dorravo.messaging.SessionStartParcelEvent
import ir.dorravo.messaging.SessionStopEvent
import ir.dorravo.messaging.SessionStopParcelEvent
import ir.dorravo.messaging.SystemEvent
import ir.dorravo.messaging.SystemParcelEvent
import ir.dorravo.utils.moshi.RuntimeJsonAdapterFactory
import java.lang.reflect.Type

internal object MoshiConfigurator {
    /**
     * Matches only the exact Parcel class; returning null tells Moshi this factory does not handle
     * the type, so Moshi moves on to later factories.
     */
    private fun createParcelAdapter(type: Type, annotations: MutableSet<out Annotation>, moshi: Moshi) =
        if (type == Parcel::class.java) Parcel.Adapter(moshi) else null

    operator fun invoke(builder: Moshi.Builder) {
        builder.add(JsonAdapter.Factory { type, annotations, moshi -> createParcelAdapter(type, annotations, moshi) })

        // The same five labels are reused below for StoredEvent, so a label such as the
        // SESSION_START string resolves to a different class depending on which base type is
        // requested.
        val eventFactory = RuntimeJsonAdapterFactory.of(Event::class.java)
        eventFactory.withSubtype(SessionStartEvent::class.java, EventType.SESSION_START.toString())
        eventFactory.withSubtype(SessionStopEvent::class.java, EventType.SESSION_STOP.toString())
        eventFactory.withSubtype(CustomEvent::class.java, EventType.CUSTOM.toString())
        // SystemEvent is registered under the METRIX_MESSAGE label.
        eventFactory.withSubtype(SystemEvent::class.java, EventType.METRIX_MESSAGE.toString())
        eventFactory.withSubtype(Revenue::class.java, EventType.REVENUE.toString())
        builder.add(eventFactory)

        val storedEventFactory = RuntimeJsonAdapterFactory.of(StoredEvent::class.java)
        storedEventFactory.withSubtype(SessionStartParcelEvent::class.java, EventType.SESSION_START.toString())
        storedEventFactory.withSubtype(SessionStopParcelEvent::class.java, EventType.SESSION_STOP.toString())
        storedEventFactory.withSubtype(CustomParcelEvent::class.java, EventType.CUSTOM.toString())
        storedEventFactory.withSubtype(SystemParcelEvent::class.java, EventType.METRIX_MESSAGE.toString())
        storedEventFactory.withSubtype(ParcelRevenue::class.java, EventType.REVENUE.toString())
        builder.add(storedEventFactory)
    }
}
