/*
 * Converts CustomEvent objects to and from JSON objects with Moshi, mapping the time property to a
 * "timestamp" key and each other property to a key of its own name. Per-field adapters are built
 * once and reused. fromJson gathers recognised keys into locals, then builds the event directly
 * or, when "type" is absent, through a cached reflective constructor that applies its default.
 * toJson writes all ten keys in one fixed order. A value read as null, and any missing key other
 * than "type", throws an error naming both the property and its JSON key.
 */
package ir.dorravo.messaging

import app.core.EventType
import app.core.SendingStrategy
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import ir.dorravo.internal.utils.common.Time
import java.lang.reflect.Constructor

/**
 * ```
 * // Order will be same:
 * val type: EventType,
 * val id: String,
 * val sessionId: String,
 * val sessionNum: Int,
 * val time: Time,
 * val sendPriority: SendingStrategy
 * val name: String,
 * val attributes:Map<String, String>
 * val metrics:Map<String, Double>
 * val connectionType: String ,
 * ...
 * ```
 */
class CustomEventJsonAdapter(moshi: Moshi) : JsonAdapter<CustomEvent>() {
    /**
     * selectName returns a key's position in this list, so the order must match the when branches
     * in fromJson: index 4 is "timestamp" and fills time.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "type",
        "id",
        "sessionId",
        "sessionNum",
        "timestamp",
        "sendPriority",
        "name",
        "attributes",
        "metrics",
        "connectionType"

    )

    /**
     * Built in the constructor from the given Moshi, so adapter lookups happen once per adapter
     * instance, not once per event.
     */
    private val eventTypeAdapter: JsonAdapter<EventType> = moshi.adapter<EventType>(
        EventType::class.java,
        emptySet(),
        "type"
    )

    /**
     * Shared by id, sessionId, name and connectionType despite the "id" argument.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(),
        "id"
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(),
        "sessionNum"
    )

    private val timeAdapter: JsonAdapter<Time> = moshi.adapter(Time::class.java, emptySet(), "time")

    private val sendPriorityAdapter: JsonAdapter<SendingStrategy> = moshi.adapter(
        SendingStrategy::class.java,
        emptySet(), "sendPriority"
    )

    private val mapOfStringStringAdapter: JsonAdapter<Map<String, String>> =
        moshi.adapter(
            Types.newParameterizedType(
                MutableMap::class.java,
                String::class.java,
                String::class.java
            ),
            emptySet(),
            "attributes"
        )


    /**
     * javaObjectType gives java.lang.Double, because a type argument of a parameterized type must
     * be a boxed class.
     */
    private val mapOfStringDoubleAdapter: JsonAdapter<Map<String, Double>> =
        moshi.adapter(
            Types.newParameterizedType(
                MutableMap::class.java,
                String::class.java,
                Double::class.javaObjectType
            ),
            emptySet(),
            "metrics"
        )


    @Volatile
    private var constructorRef: Constructor<CustomEvent>? = null

    /**
     * 33 is the exact result length: 21 for "GeneratedJsonAdapter(", 11 for "CustomEvent", 1 for
     * ")".
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("CustomEvent").append(')')
    }

    /**
     * Checks for missing keys only after the whole object is consumed; a key seen twice keeps its
     * last value.
     */
    override fun fromJson(reader: JsonReader): CustomEvent {
        var type: EventType? = null
        var id: String? = null
        var sessionId: String? = null
        var sessionNum: Int? = null
        var time: Time? = null
        var sendPriority: SendingStrategy? = null
        var name: String? = null
        var attributes: Map<String, String>? = null
        var metrics: Map<String, Double>? = null
        var connectionType: String? = null
        // Bits mark properties left to constructor defaults; -1 sets every bit, and only bit 0,
        // for type, is ever cleared.
        var localMask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    type = eventTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "type",
                        "type",
                        reader
                    )
                    // -1 (0xFFFFFFFF) and 0xFFFFFFFE gives 0xFFFFFFFE, which is -2.
                    localMask = localMask and 0xfffffffe.toInt()
                }
                1 -> id =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                2 -> sessionId =
                    stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("sessionId", "sessionId", reader)
                3 -> sessionNum = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("sessionNum", "sessionNum", reader)
                4 -> time = timeAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("time", "timestamp", reader)
                5 -> sendPriority = sendPriorityAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("sendPriority", "sendPriority", reader)
                6 -> name = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("name", "name", reader)
                7 -> attributes = mapOfStringStringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("attributes", "attributes", reader)
                8 -> metrics = mapOfStringDoubleAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("metrics", "metrics", reader)
                9 -> connectionType = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("connectionType", "connectionType", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes the whole value, nested objects included, so the next
                    // hasNext sees the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -2 means "type" was read; input without "type" leaves the mask at -1 and takes the
        // reflective branch, so CustomEvent's default for type applies.
        return if (localMask == -2) {
            @Suppress("UNCHECKED_CAST")
            CustomEvent(
                type = type ?: throw NullPointerException(
                    "null cannot be cast to non-null type ir.dorravo.messaging.EventType"
                ),
                id = id ?: throw Util.missingProperty("id", "id", reader),
                sessionId = sessionId ?: throw Util.missingProperty(
                    "sessionId",
                    "sessionId",
                    reader
                ),
                sessionNum = sessionNum ?: throw Util.missingProperty(
                    "sessionNum",
                    "sessionNum",
                    reader
                ),
                time = time ?: throw Util.missingProperty("time", "timestamp", reader),
                sendPriority = sendPriority ?: throw Util.missingProperty(
                    "sendPriority",
                    "sendPriority",
                    reader
                ),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                attributes = attributes ?: throw Util.missingProperty(
                    "attributes",
                    "attributes",
                    reader
                ),
                metrics = metrics ?: throw Util.missingProperty("metrics", "metrics", reader),
                connectionType = connectionType ?: throw Util.missingProperty(
                    "connectionType",
                    "connectionType",
                    reader
                )

            )
        } else {
            @Suppress("UNCHECKED_CAST")
            var localConstructor = this.constructorRef
            if (localConstructor == null) {

                // Kotlin's default-argument constructor: the ten property types in order, then the
                // Int mask and a marker. sessionNum uses primitive int because a non-null Int
                // compiles to int. If CustomEvent's parameters change, this lookup throws
                // NoSuchMethodException.
                localConstructor = CustomEvent::class.java.getDeclaredConstructor(
                    EventType::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Time::class.java,
                    SendingStrategy::class.java,
                    String::class.java,
                    Map::class.java,
                    Map::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                this.constructorRef = localConstructor
            }
            // type may be null here; with mask bit 0 set the constructor substitutes its default,
            // and the final null fills the marker slot.
            localConstructor.newInstance(
                type,
                id ?: throw Util.missingProperty("id", "id", reader),
                sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
                sessionNum ?: throw Util.missingProperty("sessionNum", "sessionNum", reader),
                time ?: throw Util.missingProperty("time", "timestamp", reader),
                sendPriority ?: throw Util.missingProperty(
                    "sendPriority",
                    "sendPriority",
                    reader
                ),
                name ?: throw Util.missingProperty("name", "name", reader),
                attributes ?: throw Util.missingProperty("attributes", "attributes", reader),
                metrics ?: throw Util.missingProperty("metrics", "metrics", reader),
                connectionType ?: throw Util.missingProperty(
                    "connectionType",
                    "connectionType",
                    reader
                ),
                localMask,
                null
            )
        }
    }

    /**
     * "timestamp" is written for time, matching the options list, so fromJson can read back what
     * this writes.
     */
    override fun toJson(writer: JsonWriter, value: CustomEvent?) {
        // Callers wanting JSON null must wrap this adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        eventTypeAdapter.toJson(writer, value.type)
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("sessionId")
        stringAdapter.toJson(writer, value.sessionId)
        writer.name("sessionNum")
        intAdapter.toJson(writer, value.sessionNum)
        writer.name("timestamp")
        timeAdapter.toJson(writer, value.time)
        writer.name("sendPriority")
        sendPriorityAdapter.toJson(writer, value.sendPriority)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("attributes")
        mapOfStringStringAdapter.toJson(writer, value.attributes)
        writer.name("metrics")
        mapOfStringDoubleAdapter.toJson(writer, value.metrics)
        writer.name("connectionType")
        stringAdapter.toJson(writer, value.connectionType)
        writer.endObject()
    }
}
