/*
 * Converts SystemEvent values to and from JSON objects with Moshi. The constructor gets one
 * delegate adapter per property type from the given Moshi instance, and both directions reuse
 * them. fromJson matches each key against a fixed option table, decodes its value into a local,
 * and then builds the event. It uses a default-argument constructor, found by reflection, only
 * when "type" is missing. toJson writes all seven keys in one fixed order, using the same names
 * that fromJson accepts.
 */
package ir.dorravo.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import app.core.EventType
import app.core.SendingStrategy
import app.core.TriggerType
import ir.dorravo.MoshiAdapters
import ir.dorravo.internal.utils.common.Time
import java.lang.reflect.Constructor

class SystemEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SystemEvent>() {

    /**
     * selectName returns an index into this list, so the order of these names must match the when
     * branches 0 to 6 in fromJson; an unknown key gives -1.
     */
    private val options = JsonReader.Options.of(
        "type",
        "id",
        "timestamp",
        "sendPriority",
        "name",
        "data",
        "connectionType"
    )

    private val eventTypeAdapter: JsonAdapter<EventType> = MoshiAdapters.adapter(
        moshi,
        EventType::class.java,
        "type",
        "moshi.adapter(EventType:\u2026      emptySet(), \"type\")"
    )

    /**
     * Shared by both String properties, id and connectionType.
     */
    private val stringAdapter: JsonAdapter<String> = MoshiAdapters.adapter(
        moshi,
        String::class.java,
        "id",
        "moshi.adapter(String::cl\u2026, emptySet(),\n      \"id\")"
    )

    private val timeAdapter: JsonAdapter<Time> = MoshiAdapters.adapter(
        moshi,
        Time::class.java,
        "time",
        "moshi.adapter(Time::clas\u2026java, emptySet(), \"time\")"
    )

    private val sendPriorityAdapter: JsonAdapter<SendingStrategy> =
        MoshiAdapters.adapter(
            moshi,
            SendingStrategy::class.java,
            "sendPriority",
            "moshi.adapter(SendPriori\u2026ptySet(), \"sendPriority\")"
        )

    private val triggerTypeAdapter: JsonAdapter<TriggerType> =
        MoshiAdapters.adapter(
            moshi,
            TriggerType::class.java,
            "messageName",
            "moshi.adapter(MetrixMess\u2026mptySet(), \"messageName\")"
        )

    /**
     * Built directly from moshi with a Map<String, String> parameterized type; a JSON null for
     * "data" is rejected in fromJson, not here.
     */
    private val mapOfStringStringAdapter: JsonAdapter<Map<String, String>> =
        moshi.adapter(
            Types.newParameterizedType(
                MutableMap::class.java,
                String::class.java,
                String::class.java
            ),
            emptySet(),
            "data"
        )

    /**
     * Caches the default-argument constructor after its first lookup; volatile, so a constructor
     * stored by one thread is seen by the others.
     */
    @Volatile
    private var constructorRef: Constructor<SystemEvent>? = null

    override fun toString() = "GeneratedJsonAdapter(${"SystemEvent"})"

    override fun fromJson(reader: JsonReader): SystemEvent {

        var eventType: EventType? = null
        var id: String? = null
        var time: Time? = null
        var systemCheckpointHigh: SendingStrategy? = null
        var messageName: TriggerType? = null
        var data: Map<String, String>? = null
        var connectionType: String? = null
        // Bit 0 stays set while "type" is absent, so the constructor default is used
        var mask0 = -1

        reader.beginObject()
        // If a key appears twice, the later value overwrites the earlier one.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for a known key throws at once, while a missing key is only
                    // reported after the object ends.
                    eventType = eventTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "type",
                        "type",
                        reader
                    )
                    // Clearing bit 0 turns -1 into -2, the value checked after the loop.
                    mask0 = mask0 and 1.inv()
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }

                1 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "id",
                    "id",
                    reader
                )

                2 -> time = timeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "time",
                    "timestamp",
                    reader
                )

                3 -> systemCheckpointHigh = sendPriorityAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "sendPriority",
                        "sendPriority",
                        reader
                    )

                // The JSON key "name" holds the messageName property, decoded by the TriggerType
                // adapter.
                4 -> messageName = triggerTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "messageName",
                    "name",
                    reader
                )

                5 -> data = mapOfStringStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "data_",
                    "data",
                    reader
                )

                6 -> connectionType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "connectionType",
                    "connectionType",
                    reader
                )
            }
        }
        reader.endObject()

        // Example: an object with "type" leaves mask0 at -2 and calls the constructor directly.
        // Without "type", mask0 stays -1, so the reflective path passes bit 0 set and the declared
        // default for type is used.
        if (mask0 == -2) {
            return SystemEvent(
                eventType as EventType,
                id ?: throw Util.missingProperty("id", "id", reader),
                time ?: throw Util.missingProperty("time", "timestamp", reader),
                systemCheckpointHigh ?: throw Util.missingProperty(
                    "sendPriority",
                    "sendPriority",
                    reader
                ),
                messageName ?: throw Util.missingProperty("messageName", "name", reader),
                data ?: throw Util.missingProperty("data_", "data", reader),
                connectionType ?: throw Util.missingProperty(
                    "connectionType",
                    "connectionType",
                    reader
                )
            )
        } else {
            // The lookup names the seven property types plus the int mask and the marker type that
            // Kotlin adds to a constructor with default arguments; two threads may both look it up
            // before either one stores it.
            val localConstructor: Constructor<SystemEvent> = this.constructorRef
                ?: SystemEvent::class.java.getDeclaredConstructor(
                    EventType::class.java,
                    String::class.java,
                    Time::class.java,
                    SendingStrategy::class.java,
                    TriggerType::class.java,
                    MutableMap::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // The mask and a null marker fill the two extra parameters; a missing required key
            // still throws before the call.
            return localConstructor.newInstance(
                eventType,
                id ?: throw Util.missingProperty("id", "id", reader),
                time ?: throw Util.missingProperty("time", "timestamp", reader),
                systemCheckpointHigh ?: throw Util.missingProperty(
                    "sendPriority",
                    "sendPriority",
                    reader
                ),
                messageName ?: throw Util.missingProperty("messageName", "name", reader),
                data ?: throw Util.missingProperty("data_", "data", reader),
                connectionType ?: throw Util.missingProperty(
                    "connectionType",
                    "connectionType",
                    reader
                ),
                mask0,
                /* DefaultConstructorMarker */ null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: SystemEvent?) {
        // A null event is not written as JSON null here; the caller must wrap the adapter to allow
        // it.
        value ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        // Every property is written, including type, so the output carries all seven keys that
        // fromJson reads.
        writer.beginObject()
        writer.name("type")
        eventTypeAdapter.toJson(writer, value.type)
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("timestamp")
        timeAdapter.toJson(writer, value.time)
        writer.name("sendPriority")
        sendPriorityAdapter.toJson(writer, value.sendPriority)
        writer.name("name")
        triggerTypeAdapter.toJson(writer, value.messageName)
        writer.name("data")
        mapOfStringStringAdapter.toJson(writer, value.data)
        writer.name("connectionType")
        stringAdapter.toJson(writer, value.connectionType)
        writer.endObject()

    }
}
