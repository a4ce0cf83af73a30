/*
 * Converts SessionStopEvent to and from a JSON object with Moshi, using the nine keys listed in
 * options. fromJson reads the object once. It stores each known key in a local through a per-type
 * delegate adapter and skips unknown keys. It then builds the event either directly or through a
 * cached reflective constructor that fills in defaults. toJson writes the same nine keys back in a
 * fixed order, and both directions share the delegate adapters resolved from the Moshi instance at
 * construction.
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

class SessionStopEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SessionStopEvent>() {
    /**
     * Order matters here: selectName returns the index into this list, and the branches of
     * fromJson match on those indices, so timestamp is 4 and flow is 6.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "type",
        "id",
        "sessionId",
        "sessionNum",
        "timestamp",
        "sendPriority",
        "flow",
        "duration",
        "connectionType"
    )
    private val eventTypeAdapter: JsonAdapter<EventType> =
        moshi.adapter(EventType::class.java, emptySet(), "type")
    /**
     * One String adapter serves id, sessionId and connectionType, for both reading and writing.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "id")
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "sessionNum")
    /**
     * The last argument only labels errors; the JSON key read and written for this value is
     * timestamp.
     */
    private val timeAdapter: JsonAdapter<Time> =
        moshi.adapter(Time::class.java, emptySet(), "time")
    private val sendPriorityAdapter: JsonAdapter<SendingStrategy> =
        moshi.adapter(SendingStrategy::class.java, emptySet(), "sendPriority")
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "screenFlow")
    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.java, emptySet(), "duration")
    // @formatter:off
    @Volatile
    private var constructorRef: Constructor<SessionStopEvent>? = null
    // @formatter:on

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("SessionStopEvent")
            .append(')')
    }

    override fun fromJson(reader: JsonReader): SessionStopEvent {
        // Every field starts as null so that a key absent from the JSON can be told apart from one
        // that was read; required fields are checked only after the whole object is consumed.
        var eventType: EventType? = null
        var id: String? = null
        var sessionId: String? = null
        var sessionNum: Int? = null
        var time: Time? = null
        var sendPriority: SendingStrategy? = null
        var screenFlow: List<String>? = null
        var duration: Long? = null
        var connectionType: String? = null
        // A cleared bit marks a defaulted parameter that was read from the JSON
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for keys not in options, and those keys are skipped along with
            // their values. A key that appears twice keeps its last value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    eventType = eventTypeAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("type", "type", reader)
                    // Clears bit 0, which tells the defaults constructor that type was supplied
                    // and its default must not be used.
                    mask = mask and 1.inv()
                }
                // A JSON null for a required key fails at once with unexpectedNull, while a key
                // that is absent fails only later, with missingProperty.
                1 -> id = stringAdapter.fromJson(reader) ?: throw throw Util.unexpectedNull(
                    "id",
                    "id",
                    reader
                )
                2 -> sessionId = stringAdapter.fromJson(reader)
                    ?: throw throw Util.unexpectedNull("sessionId", "sessionId", reader)
                3 -> sessionNum = intAdapter.fromJson(reader) ?: throw throw Util.unexpectedNull(
                    "sessionNum",
                    "sessionNum",
                    reader
                )
                4 -> time = timeAdapter.fromJson(reader)
                    ?: throw throw Util.unexpectedNull("time", "timestamp", reader)
                5 -> sendPriority = sendPriorityAdapter.fromJson(reader) ?: throw throw Util.unexpectedNull(
                    "sendPriority",
                    "sendPriority",
                    reader
                )
                // flow is the only key that may be null. Reading it, even as null, clears bit 6,
                // so an explicit null overrides the default.
                6 -> {
                    screenFlow = nullableListOfStringAdapter.fromJson(reader)
                    mask = mask and 0x40.inv()
                }
                7 -> duration = longAdapter.fromJson(reader)
                    ?: throw throw Util.unexpectedNull("duration", "duration", reader)
                8 -> connectionType = stringAdapter.fromJson(reader)
                    ?: throw throw Util.unexpectedNull("connectionType", "connectionType", reader)
            }
        }
        reader.endObject()
        // -66 is -1 with bits 0 and 6 cleared (1 + 0x40 = 65, and -1 - 65 = -66), so both
        // defaulted keys were present and the primary constructor needs no defaults. The cast on
        // type holds because bit 0 is cleared only after a non-null read.
        if (mask == -66) {
            return SessionStopEvent(
                eventType = eventType as EventType,
                eventId = id ?: throw Util.missingProperty("id", "id", reader),
                sessionId = sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
                sessionNum = sessionNum ?: throw Util.missingProperty("sessionNum", "sessionNum", reader),
                time = time ?: throw Util.missingProperty("time", "timestamp", reader),
                sendPriority = sendPriority ?: throw Util.missingProperty("sendPriority", "sendPriority", reader),
                screenFlow = screenFlow,
                duration = duration ?: throw Util.missingProperty("duration", "duration", reader),
                connectionType = connectionType ?: throw Util.missingProperty(
                    "connectionType",
                    "connectionType",
                    reader
                )
            )
        } else {
            // Otherwise the Kotlin defaults constructor is looked up once and cached in
            // constructorRef. Its trailing Int takes mask, where each set bit selects that
            // parameter's default, and the marker parameter gets null.
            val localConstructor: Constructor<SessionStopEvent> =
                this.constructorRef ?: SessionStopEvent::class.java.getDeclaredConstructor(
                    EventType::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Time::class.java,
                    SendingStrategy::class.java,
                    List::class.java,
                    Long::class.javaPrimitiveType,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // Arguments follow the declared parameter order. A missing type stays null here, and
            // because bit 0 is still set, the constructor replaces it with the default.
            return localConstructor.newInstance(
                eventType,
                id ?: throw Util.missingProperty("id", "id", reader),
                sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
                sessionNum ?: throw Util.missingProperty("sessionNum", "sessionNum", reader),
                time ?: throw Util.missingProperty("time", "timestamp", reader),
                sendPriority ?: throw Util.missingProperty("sendPriority", "sendPriority", reader),
                screenFlow,
                duration ?: throw Util.missingProperty("duration", "duration", reader),
                connectionType ?: throw Util.missingProperty("connectionType", "connectionType", reader),
                mask,
                null
            )
        }
    }

    /**
     * A null value throws instead of writing a JSON null, so callers must wrap this adapter with
     * nullSafe to write nullable values.
     */
    override fun toJson(writer: JsonWriter, value: SessionStopEvent?): Unit = when {
        value === null -> throw NullPointerException(
            "value_ was null! Wrap in " +
                    ".nullSafe() to write nullable values."
        )
        else -> {
            writer.beginObject()
            // Keys are written in the same order as options, with timestamp holding time and flow
            // holding screenFlow, so each written key maps to the property that fromJson fills
            // from it.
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

            writer.name("flow")
            // screenFlow is written through the nullable list adapter because it is the only
            // property allowed to be null.
            nullableListOfStringAdapter.toJson(writer, value.screenFlow)

            writer.name("duration")
            longAdapter.toJson(writer, value.duration)

            writer.name("connectionType")
            stringAdapter.toJson(writer, value.connectionType)

            writer.endObject()
            Unit
        }
    }
}
